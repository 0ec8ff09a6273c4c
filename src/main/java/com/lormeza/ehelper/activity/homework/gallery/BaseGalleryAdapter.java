/*
 * Holds the shared parts of the gallery grid adapters: the list of selected image paths, the
 * selection cap and the callback that reports every change. Row views are bound through initView
 * and initSize once per ViewHolder. updateIcon is run for each item to reset the recycled view,
 * load the picture from its file path and wire the tap that toggles selection. The list methods
 * here return empty values, so a subclass must supply the count, the items and the views.
 */
package com.lormeza.ehelper.activity.homework.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.helper.fresco.configs.ConfigConstants;
import com.lormeza.ehelper.util.TypefacesUtil;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

import java.util.LinkedList;
import java.util.List;

public class BaseGalleryAdapter extends BaseAdapter {

    protected Context mContext;
    protected int mMaxAlbumNum;
    /**
     * Holds at most mMaxAlbumNum paths in tap order; a path already present is removed on tap and
     * never added twice.
     */
    protected List<String> mSelectedImage = new LinkedList<>();
    protected IGalleryFeedBack iGalleryFeedBack;
    protected Activity activity;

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

    protected void initView(final ViewHolder viewHolder, View convertView) {
        viewHolder.mFrescoIcon = (SimpleDraweeView) convertView.findViewById(R.id.id_item_imageicon);
        viewHolder.llChecked = (LinearLayout) convertView.findViewById(R.id.ll_item_gallery_checked);
        viewHolder.mTxtChecked = (TextView) convertView.findViewById(R.id.typeface_checked);
        viewHolder.mTxtChecked.setTypeface(TypefacesUtil.get(mContext));

        initSize(viewHolder.mFrescoIcon, viewHolder.mFrescoIcon, viewHolder.llChecked, viewHolder.mTxtChecked);
    }

    protected void initSize(ImageView mFrescoIcon, ImageView mIvIcon, LinearLayout llChecked, TextView mTxtChecked) {
        // Each tile is a square, a third of Scale.HSPMW on each side; initView passes the same
        // drawee view as both image arguments.
        DeviceSizeUtil.getInstance().setWidthHeight(Scale.HSPMW / 3, Scale.HSPMW / 3, mIvIcon, mFrescoIcon);
        int iconPadding = Scale.HSSelectedRightIconP;
        DeviceSizeUtil.getInstance().setPadding(iconPadding, iconPadding, iconPadding, iconPadding, llChecked);
        DeviceSizeUtil.getInstance().setWidthHeight(Scale.HSSelectedRightIconWH, Scale.HSSelectedRightIconWH, mTxtChecked);
        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize48, mTxtChecked);
    }

    protected static class ViewHolder {
        SimpleDraweeView mFrescoIcon;
        LinearLayout llChecked;
        TextView mTxtChecked;
    }

    protected void updateIcon(final ViewHolder viewHolder, final String item) {
        // Views are recycled, so the checked mark and the dim filter are cleared first and set
        // again at the end only if this item is selected.
        viewHolder.mTxtChecked.setVisibility(View.GONE);
        viewHolder.mFrescoIcon.setColorFilter(null);
        viewHolder.mFrescoIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mSelectedImage.contains(item)) {
                    // 已被选择，则执行删除
                    mSelectedImage.remove(item);
                    viewHolder.mTxtChecked.setVisibility(View.GONE);
                    viewHolder.mFrescoIcon.setColorFilter(null);
                } else {
                    // At the cap, a tap on an unselected tile changes nothing, yet the callback
                    // below still reports the unchanged list.
                    if (mSelectedImage.size() < mMaxAlbumNum) {
                        mSelectedImage.add(item);
                        viewHolder.mTxtChecked.setVisibility(View.VISIBLE);
                        viewHolder.mFrescoIcon.setColorFilter(Color.parseColor("#77000000"));
                    }
                }
                // The same mSelectedImage object is passed on every tap, so a receiver that keeps
                // the reference sees later changes too.
                iGalleryFeedBack.galleryFeedback(mSelectedImage);
            }
        });

        String url = item == null ? "" : item;
        // Requests a square image of 150 scaled units on each side. If building the request
        // throws, the error is printed and the tile gets no new controller.
        int width = DeviceSizeUtil.getInstance().getWidthByScale(150);

        try {
            String uri = "file:///" + url;
            ImageRequest imageRequest = ConfigConstants.getImageRequest(viewHolder.mFrescoIcon, uri, width, width);
            DraweeController draweeController = ConfigConstants.getDraweeController(imageRequest, viewHolder.mFrescoIcon);
            viewHolder.mFrescoIcon.setController(draweeController);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mSelectedImage.contains(item)) {
            viewHolder.mTxtChecked.setVisibility(View.VISIBLE);
            viewHolder.mFrescoIcon.setColorFilter(Color.parseColor("#77000000"));
        }
    }

}
