/*
 * Row used as a selectable option. It keeps BaseItem's default layout, gives it a white background
 * and a larger, theme-colored value label, which changeSelected switches between two icon-font
 * glyphs.
 */
package com.lormeza.ehelper.view.item;

import android.content.Context;
import android.util.AttributeSet;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.constants.Scale;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

/**
 * 弹出课程选择商品
 */
public class ItemRadio extends BaseItem {

    public ItemRadio(Context context) {
        super(context);
    }

    public ItemRadio(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemRadio(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 布局初始化
     *
     * @param context
     * @param layoutId
     */
    protected void initLayout(Context context, int layoutId) {
        // The base call inflates and fills the views first; the color set below then replaces the
        // textColorRight that initData applied.
        super.initLayout(context, layoutId);

        //背景
        llItem.setBackgroundResource(R.color.white);
        tvValue.setTextColor(getResources().getColor(R.color.theme_color));
    }

    protected void initSize() {
        super.initSize();
        // Runs after the base sizing, so these sizes and the wider left padding override the
        // defaults, including any textLeftSize from XML.
        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize48, tvName);
        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize60, tvValue);
        DeviceSizeUtil.getInstance().setPadding(Scale.PopupScreenCourseGridPLR, 0, Scale.NormalPLR, 0, llItem);
    }

    /**
     * 改变状态
     *
     * @param flag
     */
    public void changeSelected(boolean flag) {
        // This guard covers the one-argument constructor, where nothing is inflated.
        if (tvValue != null) {
            if (flag)
                tvValue.setText(getResources().getString(R.string.typeface_determine));
            else
                tvValue.setText(getResources().getString(R.string.typeface_frame));
        }
    }
}
