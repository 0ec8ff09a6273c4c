/*
 * Placeholder frame that, when built from XML, inflates a fixed line layout into itself, finds the
 * child with id view_padding and then calls the initSize hook. The hook does nothing here, so
 * subclasses can style or size that child.
 */
package com.lormeza.ehelper.view.padding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lormeza.ehelper.R;

/**
 * Description: 占位View基类
 */
public class BasePadding extends FrameLayout {

    protected View viewPadding;

    /**
     * Built in code, nothing is inflated and viewPadding stays null.
     */
    public BasePadding(Context context) {
        super(context);
    }

    public BasePadding(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, R.layout.include_line_all);
        initView();
    }

    protected void init(Context context, int rId) {
        LayoutInflater.from(context).inflate(rId, this, true);
    }

    protected void initView() {
        viewPadding = findViewById(R.id.view_padding);
        initSize();
    }

    /**
     * 初始化屏幕适配
     */
    protected void initSize() {

    }
}
