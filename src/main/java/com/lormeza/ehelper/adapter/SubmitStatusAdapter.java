package com.lormeza.ehelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.model.SubmitStatus;
import com.lormeza.ehelper.view.checkbox.BaseCheckBox;

import java.util.List;

/**
 * Multi-choice grid of submit statuses for the filter screen. The row is a check box with the
 * status title (the correction-choice row); the screen toggles it through the holder's
 * baseCheckBox and stores the returned state in the model.
 */
public class SubmitStatusAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private List<SubmitStatus> mSubmitStatusList;

    public SubmitStatusAdapter(Context context, List<SubmitStatus> submitStatusList) {
        mInflater = LayoutInflater.from(context);
        mSubmitStatusList = submitStatusList;
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid; getItem and getView still expect a list.
        return mSubmitStatusList != null ? mSubmitStatusList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mSubmitStatusList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are recycled, so the title and check state are set again for every position below.
        if (convertView == null) {
            holder = new ViewHolder();
            // Reuses the correction-choice row layout. It is not attached here because the grid
            // adds the row itself.
            convertView = mInflater.inflate(R.layout.listitem_correction_choice, parent, false);
            holder.baseCheckBox = (BaseCheckBox) convertView.findViewById(R.id.cb_check_box);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        SubmitStatus submitStatus = mSubmitStatusList.get(position);
        holder.baseCheckBox.setTextName(submitStatus.getTitle(), 0);
        // The check box keeps its own state, which the next tap flips. Toggling returns that
        // state, so toggle once more when it does not match the model.
        if (holder.baseCheckBox.changeSelected() != submitStatus.isSelected()) {
            holder.baseCheckBox.changeSelected();
        }
        return convertView;
    }

    public static class ViewHolder {
        public BaseCheckBox baseCheckBox;
    }
}
