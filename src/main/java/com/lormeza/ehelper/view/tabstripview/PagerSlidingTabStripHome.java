/*
 * Styles the home page tab strip with fixed values and ignores what the base class passes in. It
 * uses a fixed per-tab width, a white background, theme-colored indicator and selected text, gray
 * unselected text, no divider and no underline. The indicator height and text size are scaled from
 * the Scale and TextSize constants.
 */
package com.lormeza.ehelper.view.tabstripview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.constants.Scale;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

public class PagerSlidingTabStripHome extends PagerSlidingTabStrip {

    public PagerSlidingTabStripHome(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStripHome(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStripHome(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initTabWidth(int perTabWidth) {

        // The perTabWidth argument is discarded.
        super.initTabWidth(Scale.HSStripPerTabHomeW);
    }

    @Override
    protected void initTab(int indicatorColor, int dividerColor, int selectedTabTextColor,
                           int tabTextColor, int underlineHeight, int indicatorHeight, int tabTextSize) {

        this.setBackgroundColor(Color.WHITE);

        // A divider color of 0 is fully transparent, and an underline height of 0 draws no
        // underline.
        super.initTab(getResources().getColor(R.color.theme_color), 0,
                getResources().getColor(R.color.theme_color),
                getResources().getColor(R.color.hint_color_gray), 0,
                DeviceSizeUtil.getInstance().getWidthByScale(Scale.HSStripIndicatorH),
                DeviceSizeUtil.getInstance().getWidthByScale(TextSize.TSSize48));
    }
}
