/*
 * Base adapter for a list of answer images, each with a page label. Clicking an image opens a
 * full-screen gallery over the whole answersesList, starting at that image. initView binds and
 * sizes the image and its label and registers this adapter as the image's click listener.
 * updateImage loads a URL through FrescoUtil at the scaled item size, and updatePageNum builds
 * page text counted from 1. The BaseAdapter methods return zero or null, so a subclass supplies
 * the items and rows, and activity must be set before updatePageNum runs or an image is clicked.
 */
package com.lormeza.ehelper.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.homework.submitted.FullScreenImageGalleryActivity;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.model.Answers;
import com.lormeza.ehelper.model.CorrectedImageType;
import com.lormeza.ehelper.model.TestTaskType;
import com.lormeza.ehelper.util.ActivityUtil;
import com.lormeza.ehelper.util.FrescoUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

import java.util.ArrayList;
import java.util.List;

public class BaseMyHomeworkAdapter extends BaseAdapter implements View.OnClickListener {
    protected TestTaskType testTaskType;
    protected Activity activity;
    protected Context mContext;
    protected List<Answers> answersesList;

    public BaseMyHomeworkAdapter() {
        super();
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    protected void adapterNotifyDataSetChanged() {

    }

    /**
     * Registering this adapter as the click listener sends every image tap to onClick, which
     * relies on the image's tag to know the position.
     */
    protected void initView(ViewHolder mViewHolder, View convertView) {
        mViewHolder.ivImage = (SimpleDraweeView) convertView.findViewById(R.id.iv_homework_image);//图片
        mViewHolder.tvPageNum = (TextView) convertView.findViewById(R.id.tv_homework_image_page_num);//页码

        mViewHolder.ivImage.setOnClickListener(this);

        initSize(mViewHolder.ivImage, mViewHolder.tvPageNum);
    }

    private void initSize(SimpleDraweeView ivImage, TextView tvPageNum) {
        // The image gets a square of HomeworkImageItemWH, and the page label gets the same width
        // with its own height.
        DeviceSizeUtil.getInstance().setWidthHeight(Scale.HomeworkImageItemWH, Scale.HomeworkImageItemWH, ivImage);//作业图片
        DeviceSizeUtil.getInstance().setWidthHeight(Scale.HomeworkImageItemWH, Scale.HomeworkImagePageNumH, tvPageNum);//页码

        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize44, tvPageNum);
    }

    protected void updateImage(ViewHolder mViewHolder, String imageUrl) {
        imageUrl = imageUrl == null ? "" : imageUrl;
        // Loads at the same HomeworkImageItemWH size that initSize gives the view.
        FrescoUtil.LoadImage(mViewHolder.ivImage, imageUrl, Scale.HomeworkImageItemWH, Scale.HomeworkImageItemWH);
    }

    /**
     * The {{idx}} placeholder in the activity_main_page string is replaced with i + 1, so i = 0
     * shows page 1. For correction-type tasks, the name of the image type looked up from type is
     * appended in parentheses.
     */
    protected void updatePageNum(ViewHolder mViewHolder, int i, int type) {
        CorrectedImageType correctImageType = CorrectedImageType.getCorrectImageTypByApiId(type);
        String pageNum = activity.getResources().getString(R.string.activity_main_page).replace("{{idx}}", "" + (i + 1));
        if (testTaskType != null && testTaskType.getType() == TestTaskType.TYPE.CORRECTION && !"".equals(correctImageType)) {//错题集，显示对应imageType
            pageNum += "(" + correctImageType.getName() + ")";
        }
        mViewHolder.tvPageNum.setText(pageNum);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_homework_image:
                int selectedPosition = 0;
                if (v.getTag() != null) {
                    selectedPosition = Integer.parseInt(v.getTag().toString());
                }
                Bundle mBundle = new Bundle();
                mBundle.putInt("selectedPosition", selectedPosition);
                mBundle.putParcelableArrayList("answers", (ArrayList<? extends Parcelable>) answersesList);
                ActivityUtil.startActivityWithoutDismiss(activity, FullScreenImageGalleryActivity.class, mBundle);
                break;
        }
    }

    static class ViewHolder {
        SimpleDraweeView ivImage;
        TextView tvPageNum;
    }
}
