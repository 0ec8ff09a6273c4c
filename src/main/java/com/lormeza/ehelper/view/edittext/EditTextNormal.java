/*
 * Plain BaseEditText that keeps the base layout, sizing, colours and input modes without adding
 * behaviour.
 */
package com.lormeza.ehelper.view.edittext;

import android.content.Context;
import android.util.AttributeSet;

public class EditTextNormal extends BaseEditText {

    public EditTextNormal(Context context) {
        super(context);
    }

    public EditTextNormal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
