package com.lormeza.ehelper.view.swiperefresh;

import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.android.volley.Response;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.fragment.BaseFragment;

/**
 * Description: Fragment封装下拉刷新和上拉加载更多. Like ManualRefreshFragment, plus paging:
 * scrolling a list to its last row calls onLoad(), and the subclass counts what it has loaded in
 * messageTotalCount / isLoadAllData.
 */
public class RefreshFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ManualRefreshLayout.OnInitFinishListener {

    protected ManualRefreshLayout mRefreshLayout;

    protected Response.Listener<Integer> endLoadingListener;

    // total on the server, as the last page reported
    protected int messageTotalCount = 0;

    protected int messageUnread = 0;

    protected boolean isLoadAllData = false;

    /**
     * fragView must already be inflated; without swipe_container, refresh calls do nothing.
     * The list keeps the scroll listener it already has: when its adapter listens to scrolling
     * (the pinned-header homework list), scroll events are passed on to it.
     */
    protected void initReFreshLayout(AbsListView listView) {
        mRefreshLayout = (ManualRefreshLayout) fragView.findViewById(R.id.swipe_container);
        if (mRefreshLayout != null) {
            mRefreshLayout.setColorSchemeResources(
                    R.color.swipe_one, R.color.swipe_two,
                    R.color.swipe_three, R.color.swipe_four);
            mRefreshLayout.setOnRefreshListener(this);
            mRefreshLayout.setOnInitFinishListener(this);
        }
        endLoadingListener = new Response.Listener<Integer>() {
            @Override
            public void onResponse(Integer response) {
                // 1: 数据加载结束
                if (response == 1)
                    endLoading();
            }
        };
        if (listView != null) {
            ListAdapter adapter = listView.getAdapter();
            final AbsListView.OnScrollListener adapterListener =
                    adapter instanceof AbsListView.OnScrollListener ? (AbsListView.OnScrollListener) adapter : null;
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (adapterListener != null) {
                        adapterListener.onScrollStateChanged(view, scrollState);
                    }
                    // Stopped on the last row: load the next page.
                    if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
                            && view.getLastVisiblePosition() == view.getCount() - 1
                            && (mRefreshLayout == null || !mRefreshLayout.isRefreshing())) {
                        onLoad();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (adapterListener != null) {
                        adapterListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                }
            });
        }
    }

    @Override
    public void onInitFinish(boolean isLoadFirst) {
        if (isLoadFirst)
            manualRefresh();
    }

    /**
     * Pull to refresh: reload from the first page.
     */
    @Override
    public void onRefresh() {
        isLoadAllData = false;
    }

    /**
     * Load the next page; the subclass decides whether one is left.
     */
    public void onLoad() {
    }

    protected void manualRefresh() {
        isLoadAllData = false;
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * Delay of 500 ms before hiding; skipped if refreshing already stopped.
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
