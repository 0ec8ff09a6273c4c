package com.github.jjobes.slidedatetimepicker.stringpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * The wheel of the string picker dialog: a NumberPicker whose values index the shown strings.
 */
public class CustomStringPicker extends NumberPicker {

    /**
     * Adds nothing to NumberPicker. Both constructors only pass through; the second is the one
     * used when inflating from XML.
     */
    public CustomStringPicker(Context context) {
        super(context);
    }

    public CustomStringPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
