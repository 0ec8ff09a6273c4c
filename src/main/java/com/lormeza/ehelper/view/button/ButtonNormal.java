/*
 * Restyles BaseButton in the theme colour with white text, 10 design-px corners and a grey
 * disabled state. Adds an initButtonInfo overload that sets side margins before the text and
 * callback.
 */
package com.lormeza.ehelper.view.button;

import android.content.Context;
import android.util.AttributeSet;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.feedback.ControllerCallBack;
import com.zhy.android.screenscale.DeviceSizeUtil;

/**
 * 主题色按钮: theme-coloured rounded button with white text.
 */
public class ButtonNormal extends BaseButton {

    public ButtonNormal(Context context) {
        super(context);
    }

    public ButtonNormal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initBackground() {
        // Pressed shows the theme colour at 85% brightness; disabled shows hint_color_gray.
        tvButton.setBackgroundDrawable(createBackground(R.color.theme_color, R.color.hint_color_gray, 0, 10));
        tvButton.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * @param text      按钮文字
     * @param marginLR  左右外边距 (design px)
     * @param cb        点击回调
     */
    public void initButtonInfo(String text, int marginLR, ControllerCallBack cb) {
        // The margins go on the inner text view inside this frame; the two-argument initButtonInfo
        // leaves them as they are.
        DeviceSizeUtil.getInstance().setMargins(marginLR, 0, marginLR, 0, tvButton);
        initButtonInfo(text, cb);
    }
}
