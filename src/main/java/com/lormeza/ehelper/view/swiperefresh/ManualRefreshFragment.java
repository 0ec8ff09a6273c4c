/*
 * Fragment base with the same refresh flow as ManualRefreshActivity, but it finds swipe_container
 * inside fragView and has no enable or load-first setters. initReFreshLayout registers this
 * fragment as listener. An init-finish with load-first starts the spinner, and passing 1 to
 * endLoadingListener stops it 500 ms later.
 */
package com.lormeza.ehelper.view.swiperefresh;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.fragment.BaseFragment;

/**
 * Description: Fragment封装刷新
 */
public class ManualRefreshFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ManualRefreshLayout.OnInitFinishListener {

    protected ManualRefreshLayout mRefreshLayout;

    protected Response.Listener endLoadingListener;

    /**
     * Needs fragView to be inflated first; without swipe_container the other methods do nothing
     * and endLoadingListener stays null.
     */
    protected void initReFreshLayout() {
        mRefreshLayout = (ManualRefreshLayout) fragView.findViewById(R.id.swipe_container);
        if (mRefreshLayout != null) {
            mRefreshLayout.setColorSchemeResources(
                    R.color.swipe_one, R.color.swipe_two,
                    R.color.swipe_three, R.color.swipe_four);
            mRefreshLayout.setOnRefreshListener(this);
            mRefreshLayout.setOnInitFinishListener(this);
            endLoadingListener = new Response.Listener<Integer>() {
                @Override
                public void onResponse(Integer response) {
                    // Only the value 1 ends loading; other values are ignored.
                    if (response == 1)
                        endLoading();
                }
            };
        }
    }

    @Override
    public void onInitFinish(boolean isLoadFirst) {
        if (isLoadFirst)
            manualRefresh();
    }

    @Override
    public void onRefresh() {
    }

    protected void manualRefresh() {
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * Posts on the calling thread's Looper; the check inside the runnable skips a layout that has
     * already stopped refreshing.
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
