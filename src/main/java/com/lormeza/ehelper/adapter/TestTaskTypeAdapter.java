/*
 * Lists task type names as single-line selectable text cells and tracks one selected name.
 * mSelectType holds the chosen name, and mSelectView holds the cell last marked selected. When
 * nothing is chosen, binding row 0 picks the first name by default. A click reads the row from the
 * cell's tag, stores that name, moves the selected state and refreshes. The getter and setter read
 * and write the choice; the setter does not refresh by itself.
 */
package com.lormeza.ehelper.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.util.StringUtil;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

import java.util.List;

public class TestTaskTypeAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /** 作业类型列表 */
    private List<String> mTestTaskTypeList;
    /** 选中的作业类型 */
    private String mSelectType;
    /** 选中的View */
    private View mSelectView;


    public TestTaskTypeAdapter(Context context, List<String> testTaskTypeList) {
        mInflater = LayoutInflater.from(context);
        mTestTaskTypeList = testTaskTypeList;
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows.
        return mTestTaskTypeList != null && mTestTaskTypeList.size() > 0 ? mTestTaskTypeList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // getItem returns the position, not the type name.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder holder = null;
        if (contentView == null) { //判断contentView是否为空
            holder = new ViewHolder();
            contentView = mInflater.inflate(R.layout.listitem_test_task_type, null);
            holder.tvName = (TextView) contentView.findViewById(R.id.tv_list_item_test_task_type_name);
            // Text size and cell size are scaled once at inflate time; recycled cells keep them.
            DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize44, holder.tvName);
            DeviceSizeUtil.getInstance().setWidthHeight(Scale.PopupScreenCourseItemWFour, Scale.PopupScreenCourseItemH, holder.tvName);
            holder.tvName.setSingleLine(true);
            holder.tvName.setEllipsize(TextUtils.TruncateAt.END);

            contentView.setTag(holder);
        } else {
            holder = (ViewHolder) contentView.getTag();
        }
        // The tag is reset on every bind because a recycled cell can move to another position. The
        // click handler reads it.
        holder.tvName.setTag(position);

        if (mTestTaskTypeList != null && mTestTaskTypeList.size() > 0) {
            // Rows whose name is empty get no text, selection state or click listener here.
            if (!StringUtil.isEmpty(mTestTaskTypeList.get(position))) {
                holder.tvName.setText(mTestTaskTypeList.get(position));

                //根据选择的作业类型更新选中状态
                if (StringUtil.isEmpty(mSelectType) && position == 0) {
                    // For example, with no choice and the list ["A", "B"], binding row 0 makes "A"
                    // the selected type.
                    mSelectType = mTestTaskTypeList.get(position);
                }

                // mSelectType may still be null here if row 0 was not bound first or its name is
                // empty; the row is then not selected.
                if (mTestTaskTypeList.get(position).equals(mSelectType)) {
                    // The selected cell is remembered so a later click can clear its state
                    // directly.
                    mSelectView = holder.tvName;
                    mSelectView.setSelected(true);
                } else {
                    holder.tvName.setSelected(false);
                }

                holder.tvName.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Position recorded on the cell at its latest bind.
                        int selectPos = (Integer) view.getTag();
                        mSelectType = mTestTaskTypeList.get(selectPos);

                        if (mSelectView != null) {
                            mSelectView.setSelected(false);
                        }

                        mSelectView = view;
                        mSelectView.setSelected(true);

                        // The refresh rebinds every row, and each row's selected state is derived
                        // again by comparing its name with mSelectType.
                        notifyDataSetChanged();
                    }
                });
            }
        }
        return contentView;
    }

    public String getSelectTestTaskType() {
        return mSelectType;
    }

    /**
     * Only stores the name. The caller must refresh the adapter for visible cells to change. A
     * null or empty value lets row 0 become the default again on its next bind.
     */
    public void setSelectTestTaskType(String selectType) {
        mSelectType = selectType;
    }

    /**
     * Holds the name cell that is stored in the row view's tag.
     */
    private final class ViewHolder {
        private TextView tvName;
    }
}
