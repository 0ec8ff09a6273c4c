/*
 * Plain row that adds nothing to BaseItem; it uses the default item_normal layout and the base
 * setup through all three constructors.
 */
package com.lormeza.ehelper.view.item;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 详情item
 * 扩展远景：可以进行多布局扩展
 */
public class ItemNormal extends BaseItem {

    public ItemNormal(Context context) {
        super(context);
    }

    public ItemNormal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemNormal(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
