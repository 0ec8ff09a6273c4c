/*
 * Binds the tags of one open-question answer, showing each as a title line above a non-scrolling
 * grid of that tag's resources. It sits between KaiFangItemAdapter, which refills its list through
 * getTags, and KaiFangItemResourceAdapter, whose list it refills the same way for each tag. Grid
 * geometry and the inner adapter are set up once per inflated row in initView. getView only swaps
 * data, so recycled rows keep their sizing.
 */
package com.lormeza.ehelper.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.model.TestItemTag;
import com.lormeza.ehelper.model.TestItemTagResource;
import com.lormeza.ehelper.view.listview.NonScrollableGridView;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

import java.util.ArrayList;
import java.util.List;

/**
 * 开放题的各标签及其资源
 */
public class KaiFangTagAdapter extends BaseAdapter implements View.OnClickListener {
    private Activity activity;
    private Context mContext;
    private List<TestItemTag> mTags;

    public KaiFangTagAdapter(Activity activity, Context mContext, List<TestItemTag> mTags) {
        this.activity = activity;
        this.mContext = mContext;
        this.mTags = mTags;
    }

    @Override
    public int getCount() {
        return mTags == null ? 0 : mTags.size();
    }

    /**
     * Returns the live backing list; callers that change it must call notifyDataSetChanged
     * afterwards.
     */
    public List<TestItemTag> getTags() {
        return mTags;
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
            convertView = View.inflate(mContext.getApplicationContext(),
                    R.layout.listitem_tag, null);
            initView(viewHolder, convertView);// 初始化组件
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 给组件设置数据
        if (mTags != null) {
            TestItemTag mTag = mTags.get(position);
            // Visibility is reset before the empty check because a recycled row may have been
            // hidden for an earlier tag with no title.
            viewHolder.tvTagTitle.setVisibility(View.VISIBLE);
            if (mTag.getTag().isEmpty()) {
                viewHolder.tvTagTitle.setVisibility(View.GONE);
            }
            viewHolder.tvTagTitle.setText(mTag.getTag());
            KaiFangItemResourceAdapter kfItemResource = (KaiFangItemResourceAdapter) viewHolder.gvItemResources.getAdapter();
            // Replaces the resource grid's contents in place, reusing the adapter installed by
            // initView instead of creating a new one per bind.
            kfItemResource.getItemResources().clear();
            kfItemResource.getItemResources().addAll(mTag.getmTagResources());
            kfItemResource.notifyDataSetChanged();
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;

        }
    }

    // 初始化组件
    protected void initView(ViewHolder viewHolder, View convertView) {
        viewHolder.tvTagTitle = (TextView)convertView.
                findViewById(R.id.tv_tag_title);
        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize42, viewHolder.tvTagTitle);
        DeviceSizeUtil.getInstance().setPadding(Scale.HomeworkImageGridPLR, Scale.HomeworkImageGridPTB/2,
                0, Scale.HomeworkImageGridPTB/2, viewHolder.tvTagTitle);

        viewHolder.gvItemResources = (NonScrollableGridView) convertView.findViewById(R.id.gv_tag_resources);
        // 设置图片资源列表的padding
        DeviceSizeUtil.getInstance().setPadding(Scale.HomeworkImageGridPLR,Scale.HomeworkImageGridPTB,
                Scale.HomeworkImageGridPLR,Scale.HomeworkImageGridPTB,viewHolder.gvItemResources);
        // Both spacings are scaled against the device width through getWidthByScale.
        int horizontalSpacing = DeviceSizeUtil.getInstance().getWidthByScale(Scale.HomeworkImageGridHoriSpacing);
        int verticalSpacing = DeviceSizeUtil.getInstance().getWidthByScale(Scale.HomeworkImageGridVerSpacing);
        // Fits three columns and four gaps across the device width, using the vertical spacing for
        // the gaps; a width of 1080 with spacing 30 gives (1080 - 120) / 3 = 320.
        int cwidth = (DeviceSizeUtil.getInstance().getDeviceWidth() - verticalSpacing * 4) / 3;
        viewHolder.gvItemResources.setColumnWidth(cwidth);
        viewHolder.gvItemResources.setHorizontalSpacing(horizontalSpacing);
        // Stops the cells' child views from taking focus.
        viewHolder.gvItemResources.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        KaiFangItemResourceAdapter kfItemRAdapter = new KaiFangItemResourceAdapter(activity, mContext, new ArrayList<TestItemTagResource>());
        viewHolder.gvItemResources.setAdapter(kfItemRAdapter);
    }

    static class ViewHolder {
        TextView tvTagTitle;
        NonScrollableGridView gvItemResources;
    }

}
