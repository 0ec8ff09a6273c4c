/*
 * Binds a list of Answers to rows of a homework image list, reusing recycled row views through a
 * ViewHolder kept in each view's tag. The constructor stores the activity, context, list and task
 * type in fields of the base adapter. For each row, getView hands the answer's marked file, page
 * index and image type to the base class helpers initView, updateImage and updatePageNum.
 */
package com.lormeza.ehelper.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.model.Answers;
import com.lormeza.ehelper.model.TestTaskType;

import java.util.List;

public class MyHomeworkAdapter extends BaseMyHomeworkAdapter {

    @SuppressWarnings("unused")
    private static final String TAG = MyHomeworkAdapter.class.getName();

    public MyHomeworkAdapter(Activity activity, Context context, List<Answers> answersesList, TestTaskType testTaskType) {
        this.activity = activity;
        mContext = context;
        this.answersesList = answersesList;
        this.testTaskType = testTaskType;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView is never asked for a position in that case.
        return answersesList==null ? 0 : answersesList.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns the position itself, not the Answers at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = View.inflate(mContext.getApplicationContext(), R.layout.listitem_homework_image, null);

            initView(viewHolder, convertView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (answersesList!=null) {
            Answers answers = answersesList.get(position);

            // The row's current index is stored on the image view, so a recycled view always
            // carries the position it shows now.
            viewHolder.ivImage.setTag(position);

            updateImage(viewHolder, answers.getMarked_file());
            updatePageNum(viewHolder, answers.getPage_idx(), answers.getImage_type());
        }

        return convertView;
    }

}
