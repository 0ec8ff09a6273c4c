/*
 * Shows the resources attached to one open-question tag as grid cells, each an image view with an
 * optional icon text laid over it. The resource type decides the cell: 1 loads the content URL as
 * an image, 2 shows a fixed default bitmap with the typeface_yinpin text, and 3 loads the cover
 * URL with the typeface_shipin text. A click on either view reads the position tag set during
 * binding. Type 1 opens a full-screen image gallery with that one image, and any other type opens
 * the content URL in JCFullScreenActivity. KaiFangTagAdapter owns the data flow, refilling the
 * list in place through getItemResources.
 */
package com.lormeza.ehelper.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.homework.submitted.FullScreenImageGalleryActivity;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.model.Answers;
import com.lormeza.ehelper.model.TestItemTagResource;
import com.lormeza.ehelper.util.ActivityUtil;
import com.lormeza.ehelper.util.FrescoUtil;
import com.lormeza.ehelper.util.TypefacesUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

import fm.jiecao.jcvideoplayer_lib.JCFullScreenActivity;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.util.ArrayList;
import java.util.List;

/**
 * 各开放题资源
 */
public class KaiFangItemResourceAdapter extends BaseAdapter implements View.OnClickListener {
    private Activity mActivity;
    private Context mContext;
    private List<TestItemTagResource> mItemResources;
    private Answers mAnswer;

    public KaiFangItemResourceAdapter(Activity activity, Context mContext,
                                      List<TestItemTagResource> mItemResources) {
        this.mActivity = activity;
        this.mContext = mContext;
        this.mItemResources = mItemResources;
    }

    /**
     * Returns the live list, not a copy; KaiFangTagAdapter clears and refills it and then calls
     * notifyDataSetChanged.
     */
    public List<TestItemTagResource> getItemResources() {
        return mItemResources;
    }

    public void setAnswer(Answers answer) {
        this.mAnswer = answer;
    }

    @Override
    public int getCount() {
        return mItemResources == null ? 0 : mItemResources.size();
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
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext.getApplicationContext(), R.layout.grid_item_kf_resource, null);
            initView(viewHolder, convertView);// 初始化组件
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (mItemResources != null) {
            TestItemTagResource mItemResource = mItemResources.get(position);
            // Both views are hidden first because a recycled cell keeps the previous resource's
            // visibility; only the branches for types 1 to 3 show them again, so any other type
            // leaves an empty cell.
            viewHolder.ivImage.setVisibility(View.GONE);
            viewHolder.tvResourceIcon.setVisibility(View.GONE);
            // 1: 图片, 2: 音频, 3: 视频
            if (mItemResource.getType() == 1) {
                viewHolder.ivImage.setVisibility(View.VISIBLE);
                viewHolder.ivImage.setTag(position);
                String url = mItemResource.getContent();
                if (url == null) url = "";
                FrescoUtil.LoadImage(viewHolder.ivImage, url,
                        Scale.HomeworkImageItemWH, Scale.HomeworkImageItemWH);
            } else if (mItemResource.getType() == 2) {
                viewHolder.ivImage.setVisibility(View.VISIBLE);
                viewHolder.ivImage.setTag(position);
                // No image is loaded for type 2, so a default bitmap is decoded from resources on
                // each bind and the icon text is shown over it.
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),R.mipmap.icon_picture_default2);
                viewHolder.ivImage.setImageBitmap(bitmap);
                viewHolder.tvResourceIcon.setVisibility(View.VISIBLE);
                viewHolder.tvResourceIcon.setTag(position);
                viewHolder.tvResourceIcon.setText(mContext.getString(R.string.typeface_yinpin));
            } else if (mItemResource.getType() == 3) {
                viewHolder.ivImage.setVisibility(View.VISIBLE);
                viewHolder.ivImage.setTag(position);
                String url = mItemResource.getCover();
                if (url == null) url = "";
                FrescoUtil.LoadImage(viewHolder.ivImage, url,
                        Scale.HomeworkImageItemWH, Scale.HomeworkImageItemWH);
                viewHolder.tvResourceIcon.setVisibility(View.VISIBLE);
                viewHolder.tvResourceIcon.setTag(position);
                viewHolder.tvResourceIcon.setText(mContext.getString(R.string.typeface_shipin));
            }
        }
        return convertView;
    }

    // 初始化组件
    protected void initView(ViewHolder viewHolder, View convertView) {
        viewHolder.ivImage = (SimpleDraweeView) convertView
                .findViewById(R.id.iv_resource_content);
        // Listeners are attached once per inflated cell; the resource a click refers to comes from
        // the position tag updated on each bind.
        viewHolder.ivImage.setOnClickListener(KaiFangItemResourceAdapter.this);
        DeviceSizeUtil.getInstance().setWidthHeight(Scale.HomeworkImageResourceWH,
                Scale.HomeworkImageResourceWH, viewHolder.ivImage);

        viewHolder.tvResourceIcon = (TextView) convertView
                .findViewById(R.id.tv_resource_icon);
        viewHolder.tvResourceIcon.setOnClickListener(KaiFangItemResourceAdapter.this);
        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize100, viewHolder.tvResourceIcon);
        // The icon text is drawn in the typeface returned by TypefacesUtil rather than the default
        // one.
        viewHolder.tvResourceIcon.setTypeface(TypefacesUtil.get(mContext));
        DeviceSizeUtil.getInstance().setWidthHeight(Scale.HomeworkImageResourceWH,
                Scale.HomeworkImageResourceWH, viewHolder.tvResourceIcon);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_resource_content:
            case R.id.tv_resource_icon:
                // The tag is an Integer boxed in getView; converting it through toString and
                // parseInt gives back the same position.
                final int pos = Integer.parseInt(v.getTag().toString());
                TestItemTagResource mItemResource = mItemResources.get(pos);

                Bundle nBundle = new Bundle();
                if (mItemResource.getType() == 1) {
                    ArrayList<Answers> answersList = new ArrayList<>();
                    // Wraps the single image URL in an Answers object so the gallery receives a
                    // list under the answers key; the other constructor arguments are zeros and
                    // empty strings.
                    Answers answers = new Answers(0, mItemResource.getContent(), 0, "", "");
                    answersList.add(answers);
                    nBundle.putParcelableArrayList("answers",answersList);
                    ActivityUtil.startActivityWithoutDismiss(mActivity, FullScreenImageGalleryActivity.class, nBundle);
                } else {
                    JCFullScreenActivity.toActivity(mActivity, mItemResource.getContent(), JCVideoPlayerStandard.class, "试题资源");
                }
                break;

            default:
                break;
        }
    }

    static class ViewHolder {
        SimpleDraweeView ivImage;
        TextView tvResourceIcon;
    }
}
