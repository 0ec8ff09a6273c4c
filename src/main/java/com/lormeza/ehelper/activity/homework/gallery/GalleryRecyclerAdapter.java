/*
 * Shows selected photo paths in a RecyclerView and keeps the caller's list rather than a copy, so
 * the item count and the bound paths follow whatever the caller later puts in that list. Each
 * holder's image view is sized and given margins once, when the holder is created. At bind time
 * the path is loaded through FrescoUtil as a file URI at 200 by 200.
 */
package com.lormeza.ehelper.activity.homework.gallery;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.util.FrescoUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zhy.android.screenscale.DeviceSizeUtil;

import java.util.List;

public class GalleryRecyclerAdapter extends RecyclerView.Adapter<GalleryRecyclerAdapter.ViewHolder> {

    /**
     * Shared with the caller and read directly; getItemCount calls size on it, so it must not be
     * null.
     */
    private List<String> mSelectedPics;

    private Context mContext;

    private LayoutInflater mInflater;


    public GalleryRecyclerAdapter(Context context, List<String> picList) {
        mInflater = LayoutInflater.from(context);
        mSelectedPics = picList;
        mContext = context;

    }


    @Override
    public int getItemCount() {
        return mSelectedPics.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.item_recycler_gallery_selected, viewGroup, false);
        ViewHolder vh = new ViewHolder(view);
        vh.mFrescoIcon = (SimpleDraweeView) view.findViewById(R.id.fresco_gallery_selected_icon);
        // The icon is a square 40 units smaller than Scale.HSSelectedIconWH, set through
        // DeviceSizeUtil together with its margins.
        int width = Scale.HSSelectedIconWH - 40;
        DeviceSizeUtil.getInstance().setWidthHeight(width, width, vh.mFrescoIcon);
        DeviceSizeUtil.getInstance().setMargins(20, 20, 0, 20, vh.mFrescoIcon);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        String photo_path = mSelectedPics.get(position);
        // A null entry leaves the view's current image unchanged.
        if (photo_path != null) {
            FrescoUtil.LoadImage(viewHolder.mFrescoIcon, "file:///" + photo_path, 200, 200);
        }
    }

    private void notifyData() {
        notifyDataSetChanged();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView mFrescoIcon;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

}
