/*
 * Deprecated title bar with a back button and a tappable filter area whose drop indicator flips
 * between an up and a down string. Unlike its parent, it hands the click listener only to the back
 * button and the filter area. changeScreenDrop toggles the indicator, and nothing in this class
 * calls it.
 */
package com.lormeza.ehelper.view.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.util.TypefacesUtil;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

/**
 * @deprecated titlebar作业/全部...
 */
@Deprecated
public class TitleBarScreen extends TitleBar {
    private TextView tvDrop;
    private LinearLayout llScreen;

    public TitleBarScreen(Context context) {
        super(context);
    }

    public TitleBarScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void initSize() {
        super.initSize();

        mLayout.setBackgroundColor(getResources().getColor(R.color.theme_color));
        //将左移的空白让出来 (此方向留白移到里面去)
        DeviceSizeUtil.getInstance().setPadding(Scale.NormalPLR, 0, Scale.TitleBarScreenConfirmPR, 0, mTxtConfirm);
        // tvDrop is assigned only in initView, so this sizing needs initView to have run first.
        DeviceSizeUtil.getInstance().setPadding(0, 4, Scale.NormalPLR, 0, tvDrop);
        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize26, tvDrop);
    }

    protected void initLayout(Context context, int resourceId) {
        // Always inflates titlebar_screen; the passed resourceId is not used.
        super.initLayout(context, R.layout.titlebar_screen);
    }

    @Override
    protected void initTypeFaces() {
        super.initTypeFaces();

        // The drop indicator gets the typeface from TypefacesUtil, so its up and down strings are
        // drawn in that font.
        tvDrop.setTypeface(TypefacesUtil.get(mContext));
    }

    @Override
    protected void initView() {
        super.initView();

        tvDrop = (TextView) findViewById(R.id.typeface_drop);
        llScreen = (LinearLayout) findViewById(R.id.ll_title_bar_screen);
    }

    @Override
    public void setOnClickListener(View.OnClickListener ls) {
        // 不调用父类实现，只给返回按钮和筛选区域设置监听
        if (mTxtBack != null) {
            mTxtBack.setOnClickListener(ls);
        }

        if (llScreen != null) {
            llScreen.setOnClickListener(ls);
        }
    }

    /**
     * 向下的三角形，点击按钮的监听方法
     */
    public void setchangeScreenDropListener() {

    }

    public void changeScreenDrop() {
        // Any text other than the up string, including the initial one, becomes up; only up
        // becomes down.
        if (tvDrop.getText().equals(mContext.getString(R.string.typeface_up))) {
            tvDrop.setText(mContext.getString(R.string.typeface_down));
        } else {
            tvDrop.setText(mContext.getString(R.string.typeface_up));
        }
    }
}
