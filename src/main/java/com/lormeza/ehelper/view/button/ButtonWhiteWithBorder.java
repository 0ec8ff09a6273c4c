/*
 * Variant of ButtonNormal that overrides its initBackground hook: tvButton gets the drawable that
 * createBackground builds from white, white, the theme colour and 10, plus theme-coloured text.
 */
package com.lormeza.ehelper.view.button;

import android.content.Context;
import android.util.AttributeSet;

import com.lormeza.ehelper.R;

/**
 * 白底描边按钮: white rounded button with a theme-coloured border and text.
 */
public class ButtonWhiteWithBorder extends ButtonNormal {

    public ButtonWhiteWithBorder(Context context) {
        super(context);
    }

    public ButtonWhiteWithBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initBackground() {
        tvButton.setBackgroundDrawable(createBackground(R.color.white, R.color.white, R.color.theme_color, 10));
        tvButton.setTextColor(getResources().getColor(R.color.theme_color));
    }
}
