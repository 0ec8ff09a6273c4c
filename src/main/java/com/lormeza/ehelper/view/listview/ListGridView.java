package com.lormeza.ehelper.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list that takes the full height of its rows, so it can sit inside another list's row.
 */
public class ListGridView extends ListView {

    public ListGridView(Context context) {
        super(context);
    }

    public ListGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec holds. AT_MOST with it makes
        // the list measure itself tall enough for all its rows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
