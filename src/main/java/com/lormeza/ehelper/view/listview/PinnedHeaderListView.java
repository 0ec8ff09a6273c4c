/*
 * List view that draws one extra header view over its rows, outside its children.
 * controlPinnedHeader asks the adapter for a state for the top row, lets it fill in the header,
 * then measures and places the header; dispatchDraw paints it after the rows. This runs after
 * every layout and whenever the caller passes a new first visible row, so the header follows
 * scrolling. The adapter is found through any wrapping adapter.
 */
package com.lormeza.ehelper.view.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A list that keeps the header of the group at its top pinned over the rows; the next group's
 * first row pushes it up. The header is measured, laid out and drawn here, not added as a row.
 */
public class PinnedHeaderListView extends ListView {

    /** Adapter side: state 0 hides the header, 1 shows it, 2 lets the next group push it up. */
    public interface PinnedHeaderAdapter {
        int getPinnedHeaderState(int position);

        void configurePinnedHeader(View header, int position, int alpha);
    }

    private static final int MAX_ALPHA = 255;

    private View mHeaderView;
    private boolean mHeaderViewVisible;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeader(View view) {
        mHeaderView = view;
        if (mHeaderView != null) {
            setFadingEdgeLength(0);
        }
        // Requests a layout so onLayout places the new header at once.
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mHeaderView != null) {
            // The header is not a child, so a list layout never positions it; it is placed again
            // here after each layout.
            controlPinnedHeader(getFirstVisiblePosition());
        }
    }

    /** Places the pinned header for the row at the top (called from the adapter's onScroll). */
    public void controlPinnedHeader(int firstVisibleItem) {
        PinnedHeaderAdapter adapter = getPinnedHeaderAdapter();
        if (mHeaderView == null || adapter == null) {
            return;
        }
        // Converts to an adapter position by skipping rows added with addHeaderView; the value is
        // negative while such a row is at the top.
        int position = firstVisibleItem - getHeaderViewsCount();
        switch (adapter.getPinnedHeaderState(position)) {
            case 1:
                adapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
                layoutHeader(0);
                mHeaderViewVisible = true;
                break;
            case 2:
                View firstView = getChildAt(0);
                int y = 0;
                int alpha = MAX_ALPHA;
                measureHeader();
                int headerHeight = mHeaderView.getMeasuredHeight();
                // Example: a header 60 px tall over a first row whose bottom is at 45 gives y =
                // -15 and alpha 255 * 45 / 60 = 191, so the header slides up and fades as the row
                // leaves.
                if (firstView != null && headerHeight > 0 && firstView.getBottom() < headerHeight) {
                    y = firstView.getBottom() - headerHeight;
                    alpha = MAX_ALPHA * (headerHeight + y) / headerHeight;
                }
                adapter.configurePinnedHeader(mHeaderView, position, alpha);
                layoutHeader(y);
                mHeaderViewVisible = true;
                break;
            // State 0 and any other value hide the header; it keeps its last layout.
            default:
                mHeaderViewVisible = false;
                break;
        }
        invalidate();
    }

    private PinnedHeaderAdapter getPinnedHeaderAdapter() {
        ListAdapter adapter = getAdapter();
        // Adding header or footer views makes the list wrap the adapter, so the wrapped one is the
        // one checked.
        if (adapter instanceof WrapperListAdapter) {
            adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
    }

    private void measureHeader() {
        ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        // A positive layout height is used exactly; otherwise the header takes the height it asks
        // for. The width always matches the list.
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), heightSpec);
    }

    private void layoutHeader(int y) {
        measureHeader();
        mHeaderView.layout(0, y, mHeaderView.getMeasuredWidth(), y + mHeaderView.getMeasuredHeight());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible && mHeaderView != null) {
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }
}
