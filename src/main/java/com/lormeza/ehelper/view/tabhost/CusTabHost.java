/*
 * Bottom tab bar built from a list of TabInfo: initTabHost inflates one item per entry, keeps each
 * title view in titles and selects the first tab. selectTab colours the titles and marks children
 * selected by index, relying on child i being tab i. A click on an unselected tab selects it and
 * then calls the listener; the initial selection does not call it.
 */
package com.lormeza.ehelper.view.tabhost;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.model.TabInfo;
import com.lormeza.ehelper.view.textview.FlagTextView;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面底部标签栏: one equal-width tab per TabInfo with its title and red "new" dot; the selected
 * tab's title is in the theme colour. A tap on another tab selects it and tells the listener.
 */
public class CusTabHost extends LinearLayout {

    private List<TextView> titles = new ArrayList<TextView>();
    /**
     * -1 means no tab is selected, as with an empty list.
     */
    private int currentPosition = -1;
    private OnCusTabChangeListener listener;

    public CusTabHost(Context context) {
        super(context);
    }

    public CusTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initTabHost(ArrayList<TabInfo> tabInfos) {
        // Clears earlier tabs and the selection so the bar can be rebuilt with a new list.
        removeAllViews();
        titles.clear();
        currentPosition = -1;
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.color.white);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < tabInfos.size(); i++) {
            TabInfo tabInfo = tabInfos.get(i);
            // Inflated with this as parent only for its layout params; it is added below, after
            // its title goes into titles, so both lists keep the same order.
            View tab = inflater.inflate(R.layout.view_tab_host_item, this, false);
            TextView tvTitle = (TextView) tab.findViewById(R.id.tv_tab_host_title);
            FlagTextView tvFlag = (FlagTextView) tab.findViewById(R.id.tv_tab_host_flag);

            tvTitle.setText(tabInfo.getTitle());
            DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize42, tvTitle);
            DeviceSizeUtil.getInstance().setWidthHeight(20, 20, tvFlag);
            // Every dot starts hidden; only tabs that have a flag mode hand it to the
            // FlagTextView.
            tvFlag.setFlag(false);
            if (tabInfo.getFlagMode() != null) {
                tvFlag.initFlagCallBack(tabInfo.getFlagMode());
            }

            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the selected tab does nothing and fires no callback.
                    if (position != currentPosition) {
                        selectTab(position);
                        if (listener != null) {
                            listener.onCusTabChanged(position);
                        }
                    }
                }
            });
            titles.add(tvTitle);
            addView(tab);
        }
        if (!titles.isEmpty()) {
            selectTab(0);
        }
    }

    private void selectTab(int position) {
        currentPosition = position;
        int selected = getResources().getColor(R.color.theme_color);
        int normal = getResources().getColor(R.color.hint_color_gray);
        for (int i = 0; i < titles.size(); i++) {
            titles.get(i).setTextColor(i == position ? selected : normal);
            // Also sets the item view's selected state, not just the title colour.
            getChildAt(i).setSelected(i == position);
        }
    }

    public void setOnTabChangedListener(OnCusTabChangeListener listener) {
        this.listener = listener;
    }

    public interface OnCusTabChangeListener {
        void onCusTabChanged(int position);
    }
}
