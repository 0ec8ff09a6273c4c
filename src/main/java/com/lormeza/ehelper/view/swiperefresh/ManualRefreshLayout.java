package com.lormeza.ehelper.view.swiperefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * SwipeRefreshLayout that reports once, after its first layout, whether the page should load its
 * data straight away; setRefreshing(true) only shows the spinner once the layout is measured.
 */
public class ManualRefreshLayout extends SwipeRefreshLayout {

    private OnInitFinishListener onInitFinishListener;
    /**
     * By default the page is told to load data straight away.
     */
    private boolean loadDataFirst = true;
    private boolean initFinished;

    public ManualRefreshLayout(Context context) {
        super(context);
    }

    public ManualRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnInitFinishListener(OnInitFinishListener listener) {
        this.onInitFinishListener = listener;
    }

    public void setLoadDataFirst(boolean loadDataFirst) {
        this.loadDataFirst = loadDataFirst;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only the first layout is reported. Later layouts, such as a rotation within the same
        // view, report nothing.
        if (!initFinished) {
            initFinished = true;
            // Reported after this layout pass, so the listener may start refreshing.
            post(new Runnable() {
                @Override
                public void run() {
                    // The listener and loadDataFirst are read when the posted task runs, so both
                    // must be set before the first layout finishes.
                    if (onInitFinishListener != null) {
                        onInitFinishListener.onInitFinish(loadDataFirst);
                    }
                }
            });
        }
    }

    public interface OnInitFinishListener {
        void onInitFinish(boolean isLoadFirst);
    }
}
