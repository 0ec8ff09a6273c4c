/*
 * List row spacer that only forwards both constructors to BasePaddingYY, which inflates the
 * padding image and scales its height.
 */
package com.lormeza.ehelper.view.padding;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Description: 列表View占位条类
 */
public class ListItemPadding extends BasePaddingYY {
    public ListItemPadding(Context context) {
        super(context);
    }

    public ListItemPadding(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
