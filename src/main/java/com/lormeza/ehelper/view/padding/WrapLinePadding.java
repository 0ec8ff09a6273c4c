/*
 * Thin divider line built on BasePadding. After the base class inflates the layout and finds
 * viewPadding, this initSize override colours that view and scales its height and side margins
 * through DeviceSizeUtil.
 */
package com.lormeza.ehelper.view.padding;

import android.content.Context;
import android.util.AttributeSet;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.constants.Scale;
import com.zhy.android.screenscale.DeviceSizeUtil;

/**
 * Description: 线条占位View
 */
public class WrapLinePadding extends BasePadding {

    public WrapLinePadding(Context context) {
        super(context);
    }

    public WrapLinePadding(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initSize() {
        super.initSize();
        viewPadding.setBackgroundResource(R.color.item_pressed);//该方法在父类初始化
        DeviceSizeUtil.getInstance().setHeight(Scale.LinePaddingH, viewPadding);
        // Only the left and right margins are scaled, both to Scale.LinePaddingPLR; top and bottom
        // stay 0.
        DeviceSizeUtil.getInstance().setMargins(Scale.LinePaddingPLR, 0, Scale.LinePaddingPLR, 0, viewPadding);
    }
}
