/*
 * Inflates the shared tab strip layout into this FrameLayout and finds the container that holds
 * the flag views. Subclasses override initView to look up more children.
 */
package com.lormeza.ehelper.view.tabstripview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lormeza.ehelper.R;

public class BasePageTabStripView extends FrameLayout {

    // 保存新图标View的容器
    protected LinearLayout lvFlagNew;

    /**
     * This constructor inflates nothing, so lvFlagNew stays null.
     */
    public BasePageTabStripView(Context context) {
        super(context);
    }

    public BasePageTabStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout must be inflated before initView, because findViewById only searches children
        // that are already attached.
        initLayout(context, R.layout.include_page_tabstrip);
        initView();
    }

    protected void initLayout(Context context, int resourceId) {
        LayoutInflater.from(context).inflate(resourceId, this, true);
    }

    protected void initView() {
        lvFlagNew = (LinearLayout) findViewById(R.id.ll_flagnew_tablayout);
    }
}
