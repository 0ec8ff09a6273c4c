/*
 * Styles the button to sit beside a text field: white background, grey text, and a height taken
 * from the edit-field scale. Callers run the countdown through the enable, text and colour
 * setters, and keep its running state in inTimeCount, which the button only stores.
 */
package com.lormeza.ehelper.view.button;

import android.content.Context;
import android.util.AttributeSet;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.constants.Scale;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

/**
 * 验证码按钮: sits beside the phone field; the countdown changes its text, colour and enabled state.
 */
public class ButtonCaptcha extends ButtonNormal {

    /**
     * Only callers set and read this flag; nothing in the class changes it.
     */
    private boolean inTimeCount;

    public ButtonCaptcha(Context context) {
        super(context);
    }

    public ButtonCaptcha(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initSize() {
        // Uses the edit field's height scale so the button matches the phone field beside it.
        DeviceSizeUtil.getInstance().setHeight(Scale.EdtCustomH, tvButton);
        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize42, tvButton);
    }

    @Override
    protected void initBackground() {
        // The normal and disabled colours are both white; pressing lowers the brightness to 85%, a
        // light grey. A disabled look therefore has to come from the text colour the caller sets.
        tvButton.setBackgroundDrawable(createBackground(R.color.white, R.color.white, 0, 0));
        tvButton.setTextColor(getResources().getColor(R.color.hint_color_gray));
    }

    /** 可点击 */
    public void btnClickAble() {
        // Enables the inner text view, which holds the click listener; BaseButton's listener
        // ignores clicks while the view is disabled.
        tvButton.setEnabled(true);
    }

    /** 不可点击 */
    public void btnUnClickAble() {
        tvButton.setEnabled(false);
    }

    /** @param colorRes a colour resource id (R.color.x) */
    public void setTextColor(int colorRes) {
        // Expects a resource id; a raw colour value would not resolve as a resource.
        tvButton.setTextColor(getResources().getColor(colorRes));
    }

    /** Shows String.format(getString(formatRes), arg). */
    public void setText(int formatRes, String arg) {
        // The resource text is the format, and arg fills its first %s.
        tvButton.setText(String.format(getResources().getString(formatRes), arg));
    }

    public boolean isInTimeCount() {
        return inTimeCount;
    }

    public void setInTimeCount(boolean inTimeCount) {
        this.inTimeCount = inTimeCount;
    }
}
