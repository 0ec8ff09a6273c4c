/*
 * Turns a "new" flag on or off by swapping the background between a flag drawable and a
 * transparent color. initFlagCallBack ignores its type and only clears the selected state.
 */
package com.lormeza.ehelper.view.tabstripview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lormeza.ehelper.R;

public class BaseFlagTextView extends TextView {

    public BaseFlagTextView(Context context) {
        super(context);
    }

    public BaseFlagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initFlagCallBack(int type) {
        this.setSelected(false);
    }

    public void showFlag() {
        // This replaces any earlier background, including the selector PageTabHome sets.
        this.setBackgroundResource(R.drawable.icon_flag_new);
    }

    public void closeFlag() {
        this.setBackgroundResource(R.color.transparent);
    }
}
