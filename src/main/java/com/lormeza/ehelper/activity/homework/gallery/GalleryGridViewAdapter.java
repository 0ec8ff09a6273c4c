/*
 * Adapts a list of photo path strings to a grid and keeps its own reversed copy, so the last path
 * passed in is shown first. Each cell is inflated once and then reused through a holder kept in
 * the view's tag. When a cell is bound, its path is handed to the inherited updateIcon. updateList
 * and clearList replace or empty the copy and refresh the grid, and the selected list comes
 * straight from the inherited mSelectedImage field.
 */
package com.lormeza.ehelper.activity.homework.gallery;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lormeza.ehelper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GalleryGridViewAdapter extends BaseGalleryAdapter {


    protected List<String> mDatas;

    public GalleryGridViewAdapter(Activity aty, Context context, List<String> datas, IGalleryFeedBack iGalleryFeedBack, int maxAlbumNum) {
        this.activity = aty;
        this.mContext = context;
        // The caller's list is copied, so later changes to it don't reach the grid until
        // updateList is called; reversing turns [a, b, c] into [c, b, a].
        this.mDatas = new ArrayList<String>();
        this.iGalleryFeedBack = iGalleryFeedBack;
        mMaxAlbumNum = maxAlbumNum;
        if (mDatas != null) {
            mDatas.addAll(datas);
            //图片倒排序，使最新的图片靠前显示
            Collections.reverse(mDatas);
        }
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int i) {
        // The item is the position itself, not the path at that position.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        ViewHolder viewHolder = null;
        // A null convertView means there is nothing to reuse, so a fresh cell and holder are
        // built; otherwise the holder stored in the tag is reused and initView is not run again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext.getApplicationContext(), R.layout.item_grid_gallery, null);
            initView(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (null != mDatas) {
            updateData(viewHolder, i);
        }

        return convertView;

    }

    private void updateData(ViewHolder vh, int position) {
        String photo_path = mDatas.get(position);
        updateIcon(vh, photo_path);
    }


    /**
     * 更新 列表数据
     */
    public void updateList(int type, List<String> dataList) {
        // A null list is ignored and the current items stay; an empty list empties the grid. The
        // new items are reversed the same way as in the constructor.
        if (null != dataList) {
            mDatas.clear();
            mDatas.addAll(dataList);
            Collections.reverse(mDatas);
            notifyDataSetChanged();
        }
    }

    /**
     * 获得 列表长度
     */
    public int getListSize() {
        return mDatas == null ? 0 : mDatas.size();
    }


    /**
     * 获得 列表
     */
    public List<String> getList() {
        // Returns the adapter's own list, not a copy, so changes made through it reach the grid
        // only after notifyDataSetChanged.
        if (null == mDatas) {
            mDatas = new ArrayList<String>();
        }
        return mDatas;
    }


    /**
     * 清楚 列表数据
     */
    public void clearList() {
        if (null != mDatas) {
            mDatas.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * 获取已经选中的图片列表的数据集合
     */
    public List<String> getSelectedIconList() {
        // Returns the inherited selection list itself, so callers see later selection changes.
        return mSelectedImage;
    }
}
