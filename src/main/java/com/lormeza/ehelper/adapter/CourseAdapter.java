/*
 * Lists teacher courses as single-line, fixed-size labels and keeps a single selection identified
 * by GID rather than by row. Binding marks the label whose GID equals selectedGID; a click stores
 * that row's GID, moves the selected state and calls notifyDataSetChanged so every visible row is
 * rebound. The column mode given to the constructor picks the label width once per inflated view.
 * getSelectCourseGID returns an empty string when nothing is selected.
 */
package com.lormeza.ehelper.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.model.TeacherCourse;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

import java.util.List;

public class CourseAdapter extends BaseAdapter {

    private Context context;
    private List<TeacherCourse> listData;
    private LayoutInflater inflater;

    /**
     * null means no selection; the getter reports it as "".
     */
    private String selectedGID = null;

    /**
     * Label last marked selected, so a click can unmark it before marking the new one.
     */
    private View selectView;

    /**
     * Fixed by the constructor; chooses the four-column width when true.
     */
    private boolean isFourColumns = true;

    public CourseAdapter(Context ctx, List<TeacherCourse> listData, boolean isFourColumns) {
        this.context = ctx;
        this.inflater = LayoutInflater.from(ctx);
        this.listData = listData;
        this.isFourColumns = isFourColumns;
    }

    public void isFourColumns(boolean isFourt) {

    }

    public int getCount() {
        return listData != null ? listData.size() : 0;
    }

    public Object getItem(int position) {
        // Returns the position, not the TeacherCourse; getItemId does the same.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        public TextView tvName;
    }

    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listitem_course, null);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_list_item_course_name);

            DeviceSizeUtil.getInstance().setTextSize(
                    TextSize.TSSize44,
                    holder.tvName);

            // The width is applied only when a view is inflated, so recycled views keep it.
            if(isFourColumns) {
                DeviceSizeUtil.getInstance().setWidthHeight(
                        Scale.PopupScreenCourseItemWFour,
                        Scale.PopupScreenCourseItemH, holder.tvName);
            } else {
                DeviceSizeUtil.getInstance().setWidthHeight(
                        Scale.PopupScreenCourseItemW,
                        Scale.PopupScreenCourseItemH, holder.tvName);
            }
            // Long course names are cut to one line ending in an ellipsis.
            holder.tvName.setSingleLine(true);
            holder.tvName.setEllipsize(TextUtils.TruncateAt.END);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The tag stores position + 1, and the click handler subtracts 1 again. It is set on every
        // bind, so a recycled view carries the row it shows now.
        holder.tvName.setTag(position + 1);
        if (listData != null && listData.get(position) != null) {
            // If nothing is selected yet, binding row 0 selects it. Rows bound before that are
            // not selected.
            if (selectedGID == null && position == 0) {
                selectedGID = listData.get(position).getGID();
            }
            String name = listData.get(position).getName();
            // A null name shows as empty text.
            if (name == null) {
                name = "";
            }
            holder.tvName.setText(name);
            // Any row whose GID equals selectedGID is marked selected; all others are cleared so
            // recycled views drop an old mark.
            if (selectedGID != null && selectedGID.equals(listData.get(position).getGID())) {
                selectView = holder.tvName;
                selectView.setSelected(true);
            } else {
                holder.tvName.setSelected(false);
            }
            holder.tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Undoes the +1 stored in the tag to get the row position.
                    int selectedPos = (int) view.getTag() - 1;
                    selectedGID = listData.get(selectedPos).getGID();
                    if (selectView != null) {
                        selectView.setSelected(false);
                    }
                    selectView = view;
                    selectView.setSelected(true);
                    // Rebinding lets every visible row compare its GID with the new selection.
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    public String getSelectCourseGID() {
        return selectedGID == null ? "" : selectedGID;
    }

    /**
     * Accepts a GID only if some course in listData has it; otherwise, or for null, the selection
     * is cleared, and the next bind of row 0 selects the first course. No refresh is triggered, so
     * callers call notifyDataSetChanged to repaint.
     */
    public void setSelectCourseGID(String selecteGID) {
        if (selecteGID == null) {
            selectedGID = null;
        } else {
            boolean isFind = false;
            // The loop does not stop at a match; further matches set the same value.
            for (TeacherCourse temp : listData) {
                if (selecteGID.equals(temp.getGID())) {
                    selectedGID = selecteGID;
                    isFind = true;
                }
            }
            if(!isFind) {
                selectedGID = null;
            }
        }

    }
}
