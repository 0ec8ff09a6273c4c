/*
 * Vertical list of floating buttons from FloatingButtonAdapter, spaced by transparent dividers and
 * padding of half the adapter's button height, scaled to the screen. The click callback is kept
 * here and handed to each new adapter, so setFButtonClickCallback and setFButtons may be called in
 * either order.
 */
package com.lormeza.ehelper.view.button;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ListView;

import com.lormeza.ehelper.adapter.FloatingButtonAdapter;
import com.lormeza.ehelper.feedback.FButtonCallback;
import com.lormeza.ehelper.model.FButton;
import com.zhy.android.screenscale.DeviceSizeUtil;

import java.util.List;

/**
 * 悬浮按钮: a vertical column of round activity buttons (FloatingButtonAdapter), half a button
 * apart and half a button from either end, matching the height the activities give it.
 */
public class FloatingButton extends ListView {

    private FButtonCallback fbCallback;

    public FloatingButton(Context context) {
        super(context);
        init();
    }

    public FloatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The height is halved in integers before scaling, so a 101-unit button height gives a gap
        // of getWidthByScale(50).
        int gap = DeviceSizeUtil.getInstance().getWidthByScale(FloatingButtonAdapter.sbFButtonHeight / 2);
        setDivider(new ColorDrawable(0x00000000));
        setDividerHeight(gap);
        setPadding(0, gap, 0, gap);
        // Lets rows scroll through the top and bottom padding instead of being cut at its edge.
        setClipToPadding(false);
        setVerticalScrollBarEnabled(false);
        setSelector(new ColorDrawable(0x00000000));
    }

    public void setFButtonClickCallback(FButtonCallback callback) {
        fbCallback = callback;
        if (getAdapter() instanceof FloatingButtonAdapter) {
            ((FloatingButtonAdapter) getAdapter()).setFButtonCallback(callback);
        }
    }

    public void setFButtons(List<FButton> list) {
        FloatingButtonAdapter adapter = new FloatingButtonAdapter(getContext(), list);
        adapter.setFButtonCallback(fbCallback);
        setAdapter(adapter);
    }
}
