/*
 * Shows a list of DisplayChoice items as CheckBoxSubmit rows, reusing views through a ViewHolder
 * kept in each row's tag. Each bind copies the choice's display name and selected state into the
 * checkbox. The adapter keeps the list reference it was given, so callers change the choices in
 * that list and call notifyDataSetChanged to refresh rows.
 */
package com.lormeza.ehelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.model.DisplayChoice;
import com.lormeza.ehelper.view.checkbox.CheckBoxSubmit;

import java.util.List;

public class CorrectionChoiceAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;

    private List<DisplayChoice> mCorrectionChoiceList;

    public CorrectionChoiceAdapter(Context context, List<DisplayChoice> choiceList) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mCorrectionChoiceList = choiceList;
    }


    @Override
    public int getCount() {
        // A null or empty list gives zero rows.
        return mCorrectionChoiceList != null && mCorrectionChoiceList.size() > 0 ? mCorrectionChoiceList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the DisplayChoice; getItemId does the same.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View contentView, ViewGroup parent) {
        ViewHolder holder = null;
        if (contentView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the layout root's own layout params are not applied.
            contentView = mInflater.inflate(R.layout.listitem_correction_choice, null);
            holder.cbCheckBox = (CheckBoxSubmit) contentView.findViewById(R.id.cb_check_box);
            holder.cbCheckBox.setTag(i);

            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        // Name and selected state are reapplied on every bind, so a recycled row never keeps an
        // earlier choice's state.
        if (mCorrectionChoiceList != null && mCorrectionChoiceList.size() > 0) {
            DisplayChoice correctionChoice = mCorrectionChoiceList.get(i);
            holder.cbCheckBox.setTextName(correctionChoice.getDisplayName(), 0);
            holder.cbCheckBox.changeSelected(correctionChoice.isSelected());
        }
        return contentView;
    }

    private final class ViewHolder {
        private CheckBoxSubmit cbCheckBox;
    }
}
