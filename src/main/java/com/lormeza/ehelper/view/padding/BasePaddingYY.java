/*
 * Placeholder frame that, when built from XML, inflates the list padding layout and keeps its
 * image child. It then scales that image's height to Scale.ListPaddingH through DeviceSizeUtil, so
 * the gap follows the screen size.
 */
package com.lormeza.ehelper.view.padding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.constants.Scale;
import com.zhy.android.screenscale.DeviceSizeUtil;

/**
 * Description: 占位View基类
 */
public class BasePaddingYY extends FrameLayout {

    protected ImageView padyy;

    /**
     * Built in code, nothing is inflated, padyy stays null and no scaling runs.
     */
    public BasePaddingYY(Context context) {
        super(context);
    }

    public BasePaddingYY(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, R.layout.include_listpadding);
        initView();
    }

    protected void init(Context context, int rId) {
        LayoutInflater.from(context).inflate(rId, this, true);
    }

    protected void initView() {
        // The cast requires the view_paddingyy child of the inflated layout to be an ImageView.
        padyy = (ImageView) findViewById(R.id.view_paddingyy);
        initSize();
    }

    /**
     * 初始化屏幕适配
     */
    protected void initSize() {
        DeviceSizeUtil.getInstance().setHeight(Scale.ListPaddingH, padyy);
    }
}
