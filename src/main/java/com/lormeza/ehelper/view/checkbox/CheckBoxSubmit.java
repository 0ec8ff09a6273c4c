/*
 * A check box that adds no behavior of its own: each constructor passes straight to BaseCheckBox,
 * so XML-declared instances get the normal layout and attributes.
 */
package com.lormeza.ehelper.view.checkbox;

import android.content.Context;
import android.util.AttributeSet;

public class CheckBoxSubmit extends BaseCheckBox {

    public CheckBoxSubmit(Context context) {
        super(context);
    }

    public CheckBoxSubmit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckBoxSubmit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
