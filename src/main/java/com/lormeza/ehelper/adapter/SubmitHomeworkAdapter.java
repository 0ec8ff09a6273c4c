/*
 * Shows a grid or list of submitted page images from a GalleyModels collection, followed by one
 * trailing add row. getView tags the close and page-number views with the row position and turns
 * the add icon on for positions past the picture count. For picture rows it fills the page number,
 * image and processed state through base class helpers.
 */
package com.lormeza.ehelper.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.model.GalleyModel;
import com.lormeza.ehelper.model.GalleyModels;
import com.lormeza.ehelper.util.ImageUtil;

public class SubmitHomeworkAdapter extends BaseSubmitHomeworkAdapter {

    @SuppressWarnings("unused")
    private static final String TAG = SubmitHomeworkAdapter.class.getName();

    public SubmitHomeworkAdapter(FragmentActivity activity, Context context, GalleyModels mModels) {
        this.activity = activity;
        mContext = context;
        this.mModels = mModels;
    }

    @Override
    public int getCount() {
        // One row more than the picture count. For example, 3 pictures give 4 rows, where position
        // 3 is the add row. Null models give only the add row.
        return mModels==null ? 1 : mModels.size()+1;
    }

    @Override
    public Object getItem(int position) {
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

            convertView = View.inflate(mContext.getApplicationContext(), R.layout.listitem_submit_homework_image, null);

            initView(viewHolder, convertView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        int picCount = 0;
        if(mModels != null) {
            picCount = mModels.size();
        }
        // Both tags are refreshed on every bind, so a recycled view always reports its current
        // position.
        viewHolder.tvClose.setTag(position);
        viewHolder.tvPageNum.setTag(position);
        //如果可以添加，最后一项返回添加项目
        boolean isShowAdd = false;
        if (position >= picCount) {
            isShowAdd = true;
        }
        updateAddIcon(viewHolder, isShowAdd);

        //显示正常图片项
        if (!isShowAdd && mModels!=null) {
            GalleyModel model = mModels.get(position);

            updatePageNum(viewHolder, model.getTestPaperIndex(), model.isSauvolaed(), model.getCorrectionImageType());

            String img = ImageUtil.getImagePath(model.getTestPaperGID(), model.getDstName());

            String imageUrl = model.isSauvolaed() ? "file:///"+img : "file:///"+model.getSrc();

            updateImage(viewHolder, imageUrl);
            updateUnProcessed(viewHolder, model.isSauvolaed());
        }
        return convertView;
    }

}
