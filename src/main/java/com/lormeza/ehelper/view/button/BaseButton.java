package com.lormeza.ehelper.view.button;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.feedback.ControllerCallBack;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

/**
 * 按钮基类: a compound view holding one clickable text (view_button); subclasses change the look.
 * The plain BaseButton is the white action-sheet button of the submit screens.
 */
public class BaseButton extends FrameLayout {

    protected Context mContext;
    protected TextView tvButton;
    protected ControllerCallBack callBack;

    public BaseButton(Context context) {
        super(context);
        mContext = context;
    }

    public BaseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // initLayout calls the overridable initSize and initBackground from here, so an override
        // runs before the subclass's own fields are set and may use only tvButton and resources.
        initLayout(context, R.layout.view_button);
    }

    /** 基本布局 */
    protected void initLayout(Context context, int layout) {
        // attachToRoot true puts the layout inside this frame; every layout passed must hold
        // tv_button, as everything below uses it.
        LayoutInflater.from(context).inflate(layout, this, true);
        tvButton = (TextView) findViewById(R.id.tv_button);
        // Size before background; both need tvButton, found just above.
        initSize();
        initBackground();
    }

    /** 尺寸 */
    protected void initSize() {
        DeviceSizeUtil.getInstance().setHeight(Scale.BtnCustomThemeH, tvButton);
        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize48, tvButton);
    }

    /** 背景和字体颜色: white, grey when pressed */
    protected void initBackground() {
        tvButton.setBackgroundDrawable(createBackground(R.color.white, R.color.white, 0, 0));
        tvButton.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Background with rounded corners (radius in design px) that darkens when pressed and takes
     * disabledRes when disabled; strokeColorRes 0 means no border.
     */
    protected Drawable createBackground(int normalRes, int disabledRes, int strokeColorRes, int radius) {
        int normal = getResources().getColor(normalRes);
        float[] hsv = new float[3];
        Color.colorToHSV(normal, hsv);
        // Pressed colour is the normal one at 85% brightness: white's value 1.0 becomes 0.85, a
        // light grey.
        hsv[2] *= 0.85f;
        StateListDrawable states = new StateListDrawable();
        // The first matching state set wins, so disabled comes before pressed and the empty
        // default set must stay last.
        states.addState(new int[]{-android.R.attr.state_enabled},
                createShape(getResources().getColor(disabledRes), strokeColorRes, radius));
        states.addState(new int[]{android.R.attr.state_pressed},
                createShape(Color.HSVToColor(Color.alpha(normal), hsv), strokeColorRes, radius));
        states.addState(new int[]{}, createShape(normal, strokeColorRes, radius));
        return states;
    }

    private Drawable createShape(int color, int strokeColorRes, int radius) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        // Radius is in design px, scaled to the screen.
        shape.setCornerRadius(DeviceSizeUtil.getInstance().getWidthByScale(radius));
        if (strokeColorRes != 0) {
            // A 3 design-px border, never thinner than 1 px on small screens.
            shape.setStroke(Math.max(1, DeviceSizeUtil.getInstance().getWidthByScale(3)),
                    getResources().getColor(strokeColorRes));
        }
        return shape;
    }

    /**
     * 文字和点击回调; a null callback keeps a listener set by setOnClickListener(l, id).
     */
    public void initButtonInfo(String text, ControllerCallBack cb) {
        tvButton.setText(text == null ? "" : text);
        // Only a non-null callback replaces the listener; the isEnabled check means a disabled
        // button never calls back.
        if (cb != null) {
            callBack = cb;
            tvButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null && v.isEnabled()) {
                        callBack.onCallback(v);
                    }
                }
            });
        }
    }

    /** A click on the button itself goes to its text, which holds the listener. */
    @Override
    public boolean performClick() {
        // The listener lives on tvButton, so a click on the frame is passed to it.
        return tvButton != null ? tvButton.performClick() : super.performClick();
    }

    /**
     * The clicked view carries the given id, so a shared listener can switch on v.getId().
     */
    public void setOnClickListener(OnClickListener l, int id) {
        // The id moves to the text view, the view the listener receives; afterwards
        // findViewById(R.id.tv_button) no longer finds it.
        tvButton.setId(id);
        tvButton.setOnClickListener(l);
    }
}
