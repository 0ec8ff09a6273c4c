/*
 * Renders a list of Page entries as one text row each, and sizes and styles the TextView on every
 * bind.
 */
package com.lormeza.ehelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.model.Page;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

import java.util.List;

@Deprecated
public class ListDialogAdapter extends BaseAdapter {
    private List<Page> mPageList;
    private Context mContext;
    private TextView textPage;

    public ListDialogAdapter(Context mContext,List<Page> mPageList) {
        this.mPageList = mPageList;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // Has no null check, so the list passed to the constructor must be non-null.
        return mPageList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        if (contentView == null) {
            // Inflates against the parent without attaching, so the row gets the parent's layout
            // parameters; a recycled view is reused as it is.
            contentView = ((LayoutInflater) mContext.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_listview_item,
                    parent, false);
        }
        // No view holder is kept: the TextView is looked up and resized on every bind, and this
        // field holds only the one bound last.
        textPage = (TextView) contentView.findViewById(R.id.text_page);
        Page page = mPageList.get(position);
        DeviceSizeUtil.getInstance().setWidthHeight(Scale.HSPMW, 125, textPage);
        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize42, textPage);
        textPage.setText(page.getText());
       return contentView;
    }
}
