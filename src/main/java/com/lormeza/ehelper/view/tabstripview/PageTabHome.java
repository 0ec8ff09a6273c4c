/*
 * Binds a sliding tab strip to a ViewPager and lays a row of flag views over it, one cell per tab.
 * setViewPager_L wires the pager and listener, then rebuilds the row in lvFlagNew. Each title
 * becomes a transparent-text BaseFlagTextView, centered in a cell whose width comes from
 * Scale.HSStripPerTabHomeW, the same constant the strip uses for its tab width.
 */
package com.lormeza.ehelper.view.tabstripview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.constants.Scale;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

import java.util.ArrayList;

public class PageTabHome extends BasePageTabStripView {

    private PagerSlidingTabStripHome stripTabs;

    /**
     * Only the attribute constructor inflates the layout and runs initView, so with this one
     * stripTabs stays null.
     */
    public PageTabHome(Context context) {
        super(context);
    }

    public PageTabHome(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        super.initView();

        stripTabs = (PagerSlidingTabStripHome) findViewById(R.id.strip_main_tabs);
        // The strip and the flag row get the same scaled height.
        DeviceSizeUtil.getInstance().setHeight(Scale.HSTitleBar, stripTabs, lvFlagNew);
        stripTabs.setBackgroundColor(getContext().getResources().getColor(R.color.theme_bg));
    }

    public void setViewPager_L(ArrayList<String> listtext, ArrayList<Integer> types,
                               ViewPager viewpager, ViewPager.OnPageChangeListener l) {

        stripTabs.setViewPager(viewpager);
        stripTabs.setOnPageChangeListener(l);

        initFlagNewView(listtext, types, Scale.HSStripPerTabHomeW);
    }

    // 添加新图标视图
    protected void initFlagNewView(ArrayList<String> listtext, ArrayList<Integer> types, int width) {
        if (lvFlagNew != null) {
            // Clearing first makes repeated calls replace the row instead of adding to it.
            lvFlagNew.removeAllViews();
            System.gc();

            if (types != null && listtext != null && listtext.size() > 0) {
                // The loop runs over listtext, so types needs at least as many entries. For
                // example, three titles make cells at positions 0, 1 and 2.
                for (int i = 0; i < listtext.size(); i++) {
                    addTextTab(i, types.get(i), width, listtext.get(i));
                }
            }
        }
    }

    //增加文字标签
    protected void addTextTab(int position, int type, int width, String title) {
        BaseFlagTextView tab = new BaseFlagTextView(getContext());

        tab.setText(title);
        // The title is drawn transparent, so it only sizes the flag view and shows no text of its
        // own.
        tab.setTextColor(getResources().getColor(R.color.transparent));
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();

        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize48, tab);

        // The selector stays until showFlag or closeFlag replaces the background.
        tab.setBackgroundResource(R.drawable.selector_flagnew_bg);
        tab.initFlagCallBack(type);

        addTab(position, tab, width);
    }

    private void addTab(int position, View tab, int width) {

        LinearLayout.LayoutParams lltext = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout ll = new LinearLayout(getContext());
        ll.setGravity(Gravity.CENTER);

        // Each cell has a fixed width and fills the row's height.
        LinearLayout.LayoutParams defaultTabLayoutParams = DeviceSizeUtil.getInstance().initLayout(
                width, ViewGroup.LayoutParams.MATCH_PARENT);

        ll.addView(tab, lltext);
        lvFlagNew.addView(ll, position, defaultTabLayoutParams);
    }
}
