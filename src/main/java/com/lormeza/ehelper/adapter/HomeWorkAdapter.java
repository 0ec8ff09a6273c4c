/*
 * Binds homework entries to rows inflated from listitem_homework, using the ViewHolder and
 * per-field update methods inherited from BaseHomeWorkAdapter. The list is typed as Information,
 * but getView casts each element to LeftFragmentTestTask, so every element must be one. The
 * start-time map supplies month and year for the header and the date. Its year is also compared
 * with the deadline's year before the deadline is shown.
 */
package com.lormeza.ehelper.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.constants.Constants;
import com.lormeza.ehelper.model.Information;
import com.lormeza.ehelper.model.LeftFragmentTestTask;
import com.lormeza.ehelper.util.DateUtil;

import java.util.Calendar;
import java.util.List;

public class HomeWorkAdapter extends BaseHomeWorkAdapter {
    private List<Information> listInformation;

    public HomeWorkAdapter(Activity activity, Context context, List<Information> listInformation) {
        this.activity = activity;
        this.mContext = context;
        this.listInformation = listInformation;
    }

    @Override
    public int getCount() {
        return listInformation == null ? 0 : listInformation.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null rather than throwing when the list is missing or the position is at or past
        // the end.
        return (listInformation == null || position >= getCount()) ? null : listInformation.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseHomeWorkAdapter.ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new BaseHomeWorkAdapter.ViewHolder();
            convertView = View.inflate(mContext.getApplicationContext(), R.layout.listitem_homework, null);
            initView(viewHolder, convertView);// 初始化组件
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BaseHomeWorkAdapter.ViewHolder) convertView.getTag();
        }
        // 给组件设置数据
        if (listInformation != null) {
            // Throws ClassCastException if an element is any other Information subtype.
            LeftFragmentTestTask information = (LeftFragmentTestTask) listInformation.get(position);
            updateHeader(viewHolder, information.getMapStartTime().get("month"), information.getMapStartTime().get("year"),position);
            // A task whose type name is exactly 实践研究 gets a fixed string and colour resource;
            // every other type is passed to updateTestTaskType by its type code.
            if (information.getTestTaskType().getName().equals("实践研究"))
                super.updateTestTaskType(viewHolder, R.string.activity_screen_test_task_type_practice, R.color.test_task_type_kaifang);
            else
            updateTestTaskType(viewHolder, information.getTestTaskType().getType());
            updateDate(viewHolder, information.getMapStartTime());
            updateSubmitRate(viewHolder, information.getSubmitRate());
            // Defaults to true, so a deadline that fails to parse is treated as falling in the
            // start year; a deadline whose year is one later than the map's year string makes it
            // false.
            boolean isSameYear = true;
            try {
                String yearDeadline = DateUtil.get(DateUtil.stringToDate(information.getDeadline()), Calendar.YEAR);
                isSameYear = yearDeadline.equals(information.getMapStartTime().get("year"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            updateDeadline(viewHolder, information.getDeadline(), isSameYear);
            updateStatus(viewHolder, information.getStatus());
            updateName(viewHolder, information.getName());
            updateCourse(viewHolder, information.getCourseName());
            // Only the TestTaskStatusMarked status counts as marked; any other status passes false
            // to updateScore.
            boolean isMarked = false;
            if (information.getStatus() == Constants.TestTaskStatusMarked)
                isMarked = true;
            updateScore(viewHolder, information, information.getTestTaskType(), isMarked);
        }
        return convertView;
    }
}
