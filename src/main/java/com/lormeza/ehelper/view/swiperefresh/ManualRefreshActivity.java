/*
 * Activity base that wires a ManualRefreshLayout with id swipe_container. initReFreshLayout sets
 * its colours, registers this as refresh and init-finish listener, and builds endLoadingListener.
 * When the layout reports init finished with load-first set, manualRefresh shows the spinner.
 * Passing 1 to endLoadingListener hides the spinner 500 ms later, and onRefresh does nothing here.
 */
package com.lormeza.ehelper.view.swiperefresh;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.BaseFragmentActivity;

/**
 * Description: 封装下拉刷新
 */
public class ManualRefreshActivity extends BaseFragmentActivity implements SwipeRefreshLayout.OnRefreshListener, ManualRefreshLayout.OnInitFinishListener {

    protected ManualRefreshLayout mRefreshLayout;

    protected Response.Listener<Integer> endLoadingListener;

    /**
     * Must run after the content view is set so findViewById can find swipe_container. If it is
     * missing, the later methods do nothing and endLoadingListener stays null.
     */
    protected void initReFreshLayout() {
        mRefreshLayout = (ManualRefreshLayout) findViewById(R.id.swipe_container);
        if (mRefreshLayout != null) {
            mRefreshLayout.setColorSchemeResources(
                    R.color.swipe_one, R.color.swipe_two,
                    R.color.swipe_three, R.color.swipe_four);
            mRefreshLayout.setOnRefreshListener(this);
            mRefreshLayout.setOnInitFinishListener(this);
            endLoadingListener = new Response.Listener<Integer>() {
                @Override
                public void onResponse(Integer response) {
                    // Only the value 1 ends loading; other values leave the spinner running.
                    if (response == 1)//结束数据刷新
                        endLoading();
                }
            };
        }
    }

    /**
     * Disabling also turns load-data-first off before the layout itself is disabled.
     */
    protected void setRefreshLayoutEnabled(boolean isEnabled) {
        if (mRefreshLayout != null) {
            if (!isEnabled)
                mRefreshLayout.setLoadDataFirst(false);
            mRefreshLayout.setEnabled(isEnabled);
        }
    }

    /**
     * Ignored while the layout is disabled, so call setRefreshLayoutEnabled(true) first when both
     * are wanted.
     */
    protected void setLoadDatFirst(boolean isLoadDatFirst) {

        if (mRefreshLayout != null && mRefreshLayout.isEnabled())
            mRefreshLayout.setLoadDataFirst(isLoadDatFirst);
    }

    @Override
    public void onInitFinish(boolean isLoadFirst) {
        if (isLoadFirst)
            manualRefresh();
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Shows the refresh spinner from code.
     */
    protected void manualRefresh() {
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * The spinner stays visible for 500 ms more even after fast loads. new Handler() binds to the
     * calling thread's Looper, so call this on the main thread.
     */
    protected void endLoading() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mRefreshLayout != null && mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.setRefreshing(false);
                }
            }
        }, 500);
    }

}
