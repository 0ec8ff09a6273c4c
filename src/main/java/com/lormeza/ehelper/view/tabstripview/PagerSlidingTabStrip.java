/*
 * Scrollable strip of text tabs for a ViewPager. setViewPager listens to the pager and builds one
 * tab per page title in tabsContainer; PageListener keeps currentPosition and
 * currentPositionOffset for the indicator and selectedPosition for the text colours. onDraw paints
 * the underline, the dividers and an indicator that slides between tabs as the page scrolls, while
 * scrollToChild keeps the current tab centred. Each pager event is handled here first and then
 * passed on to the listener given to setOnPageChangeListener. Styles need to be set through
 * initTabWidth and initTab before the tabs are built.
 */
package com.lormeza.ehelper.view.tabstripview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhy.android.screenscale.DeviceSizeUtil;

/**
 * Tab strip for a ViewPager (after astuetz's PagerSlidingTabStrip): one text tab per page title,
 * an indicator under the current tab that follows the swipe, the selected tab's text in its own
 * colour. Subclasses style it through initTabWidth and initTab, which the constructor calls.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * A single listener object, added to the pager by setViewPager.
     */
    private final PageListener pageListener = new PageListener();
    private ViewPager.OnPageChangeListener delegatePageListener;
    private ViewPager pager;

    private int tabCount;
    private int currentPosition;
    /**
     * Fraction from 0 to 1 of the way from currentPosition's tab to the next one.
     */
    private float currentPositionOffset;
    /**
     * Page whose tab text uses selectedTabTextColor; it changes only on selection, not while
     * swiping.
     */
    private int selectedPosition;

    private int perTabWidth;
    private int indicatorColor;
    private int dividerColor;
    private int selectedTabTextColor;
    private int tabTextColor;
    private int underlineHeight;
    private int indicatorHeight;
    private int tabTextSize;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stretches tabsContainer to the strip's width when the tabs are narrower, so weighted
        // tabs share the whole width.
        setFillViewport(true);
        // Makes sure onDraw runs, since the indicator, underline and dividers are drawn there
        // rather than by child views.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        float density = getResources().getDisplayMetrics().density;
        // These calls reach subclass overrides before the subclass's own fields are initialised,
        // so overrides may only use their arguments and constants.
        initTabWidth(0);
        // Defaults: grey text and indicator, faint divider, 2 dp underline, 3 dp indicator and 14
        // sp text.
        initTab(0xFF666666, 0x1A000000, 0xFF666666, 0xFF666666, (int) (2 * density),
                (int) (3 * density), (int) (14 * getResources().getDisplayMetrics().scaledDensity));
    }

    /** @param perTabWidth tab width in design px; 0 shares the width equally */
    protected void initTabWidth(int perTabWidth) {
        // The design width is converted to px here; 0 or less means weighted, equal-share tabs.
        this.perTabWidth = perTabWidth > 0 ? DeviceSizeUtil.getInstance().getWidthByScale(perTabWidth) : 0;
    }

    /**
     * Colours, and heights and text size in px; dividerColor draws the lines between tabs and the
     * underline (a transparent colour or a height of 0 hides them).
     */
    protected void initTab(int indicatorColor, int dividerColor, int selectedTabTextColor,
                           int tabTextColor, int underlineHeight, int indicatorHeight, int tabTextSize) {
        this.indicatorColor = indicatorColor;
        this.dividerColor = dividerColor;
        this.selectedTabTextColor = selectedTabTextColor;
        this.tabTextColor = tabTextColor;
        this.underlineHeight = underlineHeight;
        this.indicatorHeight = indicatorHeight;
        this.tabTextSize = tabTextSize;
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        // The pager needs its adapter before this call; tabs are built only here.
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    private void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // With no adapter the strip is empty and onDraw draws nothing.
        tabCount = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTextTab(i, title == null ? "" : title.toString());
        }
        currentPosition = selectedPosition = pager.getCurrentItem();
        currentPositionOffset = 0;
        updateTabStyles();
        invalidate();
    }

    private void addTextTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setMaxLines(1);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the page raises PageListener's callbacks, which update the indicator
                // and colours.
                pager.setCurrentItem(position);
            }
        });
        // A fixed width lets the tabs overflow and scroll; width 0 with weight 1 splits the
        // container equally.
        LinearLayout.LayoutParams params = perTabWidth > 0
                ? new LinearLayout.LayoutParams(perTabWidth, LayoutParams.MATCH_PARENT)
                : new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        tabsContainer.addView(tab, position, params);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
            tab.setTextColor(i == selectedPosition ? selectedTabTextColor : tabTextColor);
        }
    }

    private void scrollToChild(int position, int offset) {
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab but never scrolls left of 0: in a 400 px strip, a 100 px tab at left
            // 300 gives scrollX 300 - 150 = 150.
            scrollTo(Math.max(0, tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2), 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This also avoids reading a tab that does not exist when there are none.
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        int height = getHeight();

        View current = tabsContainer.getChildAt(currentPosition);
        float left = current.getLeft();
        float right = current.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Blends toward the next tab: at offset 0.25 from a tab spanning 0 to 100 to one spanning
        // 100 to 200, the indicator spans 25 to 125.
        if (currentPositionOffset > 0f && next != null) {
            left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
        }

        if (underlineHeight > 0) {
            paint.setColor(dividerColor);
            canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
        }
        // Draws 1 px wide dividers at the right edge of each tab except the last, over the middle
        // half of the height.
        if (Color.alpha(dividerColor) != 0) {
            paint.setColor(dividerColor);
            for (int i = 0; i < tabCount - 1; i++) {
                View tab = tabsContainer.getChildAt(i);
                canvas.drawRect(tab.getRight(), height / 4, tab.getRight() + 1, height - height / 4, paint);
            }
        }
        if (indicatorHeight > 0) {
            paint.setColor(indicatorColor);
            canvas.drawRect(left, height - indicatorHeight, right, height, paint);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentPositionOffset = positionOffset;
            View tab = tabsContainer.getChildAt(position);
            if (tab != null) {
                // The scroll offset follows the swipe by the same fraction of the current tab's
                // width.
                scrollToChild(position, (int) (positionOffset * tab.getWidth()));
            }
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            updateTabStyles();
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once the pager settles, the indicator snaps to the current page with no offset and
            // its tab is centred.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                currentPosition = pager.getCurrentItem();
                currentPositionOffset = 0;
                scrollToChild(currentPosition, 0);
                invalidate();
            }
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
