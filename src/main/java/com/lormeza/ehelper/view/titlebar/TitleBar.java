package com.lormeza.ehelper.view.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.util.TypefacesUtil;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

/**
 * 标题栏: back glyph on the left (R.id.typeface_back), title in the centre, an action text on the
 * right (R.id.typeface_confirm). Subclass layouts keep these ids and the root R.id.rl_title_bar.
 */
public class TitleBar extends LinearLayout {

    protected Context mContext;
    protected View mLayout;
    protected TextView mTxtBack;
    protected TextView mTxtCenter;
    protected TextView mTxtConfirm;

    public TitleBar(Context context) {
        super(context);
        mContext = context;
        initLayout(context, R.layout.view_title_bar);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initLayout(context, R.layout.view_title_bar);
    }

    /** 布局: views first, then the typefaces and sizes that use them */
    protected void initLayout(Context context, int layoutRes) {
        setOrientation(VERTICAL);
        // attachToRoot is true, so the inflated children are added to this layout and the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(layoutRes, this, true);
        initView();
        initTypeFaces();
        initSize();
    }

    /**
     * A field stays null when the layout lacks its id. The methods below check the text views
     * before using them.
     */
    protected void initView() {
        mLayout = findViewById(R.id.rl_title_bar);
        mTxtBack = (TextView) findViewById(R.id.typeface_back);
        mTxtCenter = (TextView) findViewById(R.id.tv_title_bar_center);
        mTxtConfirm = (TextView) findViewById(R.id.typeface_confirm);
    }

    protected void initTypeFaces() {
        if (mTxtBack != null) {
            mTxtBack.setTypeface(TypefacesUtil.get(mContext));
        }
    }

    protected void initSize() {
        // Every size here is in design px and is scaled by screen width. For example, on a
        // 720-wide screen a design 60 becomes 60 * 720 / 1080 = 40 px.
        DeviceSizeUtil.getInstance().setHeight(Scale.TitleBarH, mLayout);
        if (mTxtBack != null) {
            DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize60, mTxtBack);
            DeviceSizeUtil.getInstance().setPadding(Scale.NormalPLR, 0, Scale.NormalPLR, 0, mTxtBack);
        }
        if (mTxtCenter != null) {
            DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize54, mTxtCenter);
        }
        if (mTxtConfirm != null) {
            DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize48, mTxtConfirm);
            DeviceSizeUtil.getInstance().setPadding(Scale.NormalPLR, 0, Scale.NormalPLR, 0, mTxtConfirm);
        }
    }

    /** Makes room for a translucent status bar above the bar. */
    public void addTitleBarPaddingTop(int px) {
        // Only the top padding is replaced and the other three keep their values. Calling this
        // twice sets px; it does not add to it.
        setPadding(getPaddingLeft(), px, getPaddingRight(), getPaddingBottom());
        if (mLayout != null && mLayout.getBackground() != null) {
            // The inner bar's background is repeated on this outer layout, so the padded strip
            // above it shows the same look. newDrawable gives a separate Drawable object from the
            // same constant state.
            setBackgroundDrawable(mLayout.getBackground().getConstantState().newDrawable());
        }
    }

    /** Null or "" hides that part (and so its click). */
    public void setText(String back, String center, String right) {
        setPart(mTxtBack, back);
        setPart(mTxtCenter, center);
        setPart(mTxtConfirm, right);
    }

    public void setTextCenter(String center) {
        setPart(mTxtCenter, center);
    }

    public void setTextRight(String right) {
        setPart(mTxtConfirm, right);
    }

    /** @param color a colour value */
    public void setTextRightColor(int color) {
        if (mTxtConfirm != null) {
            mTxtConfirm.setTextColor(color);
        }
    }

    /** @param paddingLR design px, @param textSize design text size */
    public void setTextRightPadding(int paddingLR, int textSize) {
        // Both values are design px and are scaled here. They replace the padding and the TSSize48
        // text size set in initSize.
        if (mTxtConfirm != null) {
            DeviceSizeUtil.getInstance().setPadding(paddingLR, 0, paddingLR, 0, mTxtConfirm);
            DeviceSizeUtil.getInstance().setTextSize(textSize, mTxtConfirm);
        }
    }

    /** Enables the right action; a disabled one is dimmed. */
    public void confirmClickable(boolean clickable) {
        if (mTxtConfirm != null) {
            mTxtConfirm.setEnabled(clickable);
            // Half alpha dims the view while it is disabled. Enabling it restores full opacity.
            mTxtConfirm.setAlpha(clickable ? 1f : 0.5f);
        }
    }

    /** Clicks come from the back and the right views, told apart by their ids. */
    @Override
    public void setOnClickListener(View.OnClickListener ls) {
        // super is not called, so this layout itself gets no listener and taps on the title or on
        // empty bar area do nothing. The handler tells back and confirm apart by getId().
        if (mTxtBack != null) {
            mTxtBack.setOnClickListener(ls);
        }
        if (mTxtConfirm != null) {
            mTxtConfirm.setOnClickListener(ls);
        }
    }

    /** Pager position changed; bars with page tabs follow it. */
    public void setViewPagerChanged(int position) {
    }

    /**
     * A missing view makes this a no-op. Empty text uses GONE, so the view takes no space and its
     * click listener cannot fire.
     */
    private void setPart(TextView tv, String text) {
        if (tv == null) {
            return;
        }
        if (text == null || text.length() == 0) {
            // The text is cleared as well, so a later getText does not return the old value.
            tv.setText("");
            tv.setVisibility(View.GONE);
        } else {
            tv.setText(text);
            tv.setVisibility(View.VISIBLE);
        }
    }
}
