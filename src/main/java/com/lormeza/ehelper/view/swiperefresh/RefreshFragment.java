package com.lormeza.ehelper.view.swiperefresh;

import android.widget.AbsListView;
import android.widget.ListAdapter;

/**
 * Description: Fragment封装下拉刷新和上拉加载更多. ManualRefreshFragment plus paging:
 * scrolling a list to its last row calls onLoad(), and the subclass counts what it has loaded in
 * messageTotalCount / isLoadAllData.
 */
public class RefreshFragment extends ManualRefreshFragment {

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
        // The base setup runs first, so mRefreshLayout exists before the scroll listener reads it.
        initReFreshLayout();
        if (listView != null) {
            ListAdapter adapter = listView.getAdapter();
            // The adapter is read now, so it must be set on the list before this call. An adapter
            // set later gets no scroll events.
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

    /**
     * Pull to refresh: reload from the first page.
     */
    @Override
    public void onRefresh() {
        // A refresh starts paging again, so a list marked fully loaded can load more.
        isLoadAllData = false;
    }

    /**
     * Load the next page; the subclass decides whether one is left.
     */
    public void onLoad() {
    }

    @Override
    protected void manualRefresh() {
        // Cleared before the base refresh runs, so a page loaded by that refresh finds the flag
        // reset.
        isLoadAllData = false;
        super.manualRefresh();
    }
}
