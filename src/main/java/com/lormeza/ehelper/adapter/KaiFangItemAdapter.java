/*
 * Lists the answers to open questions, one row per Answers, each with a title line and a nested
 * ListGridView of that answer's tags. Each row's inner KaiFangTagAdapter is created once in
 * initView with its own empty list. On every bind that list is cleared and refilled with the
 * current answer's tags, so a recycled row shows only the new answer's tags. The tag adapter in
 * turn nests a resource grid per tag, making three levels of adapters.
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
import com.lormeza.ehelper.model.Answers;
import com.lormeza.ehelper.model.TestItemTag;
import com.lormeza.ehelper.view.listview.ListGridView;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

import java.util.ArrayList;
import java.util.List;

/**
 * 各开放题目 如：
 * 开放题：第 1 题
 * 开放题：第 2 题
 */
public class KaiFangItemAdapter extends BaseAdapter implements View.OnClickListener {
    private Activity activity;
    private Context mContext;
    private List<Answers> answersesList;

    public KaiFangItemAdapter(Activity activity, Context mContext, List<Answers> answersesList) {
        this.activity = activity;
        this.mContext = mContext;
        this.answersesList = answersesList;
    }

    @Override
    public int getCount() {
        return answersesList == null ? 0 : answersesList.size();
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
                    R.layout.listitem_kaifang, null);
            initView(viewHolder, convertView);// 初始化组件
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 给组件设置数据
        if (answersesList != null) {
            Answers answer = answersesList.get(position);
            // The title is built from the item index plus optional suffixes; index 3 with optional
            // == 1 and no tags gives 开放题: 第3题 (选做) 未提交.
            String title = "开放题: 第" + answer.getTestItemIdx() + "题";
            if (answer.getOptional() == 1) {
                title += " (选做)";
            }
            // Counts as not submitted when there are no tags or when the first tag has no
            // resources; tags after the first are not checked.
            if (answer.getTags().size() == 0) {
                title += " 未提交";
            } else {
                TestItemTag mTag = answer.getTags().get(0);
                if (mTag.getmTagResources().size() == 0)
                    title += " 未提交";
            }
            viewHolder.tvItemNo.setText(title);
            // The cast relies on initView having installed a KaiFangTagAdapter on lvTag; getTags
            // returns that adapter's own list, so changing it changes the adapter's data directly
            // and notifyDataSetChanged must follow.
            KaiFangTagAdapter kfItemRAdapter = (KaiFangTagAdapter)viewHolder.lvTag.getAdapter();
            List<TestItemTag> mTags = kfItemRAdapter.getTags();
            mTags.clear();
            mTags.addAll(answer.getTags());
            kfItemRAdapter.notifyDataSetChanged();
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
        viewHolder.tvItemNo = (TextView)convertView.
                findViewById(R.id.tv_kaifang_no);
        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize42, viewHolder.tvItemNo);
        // Top and bottom padding are each half of the grid's vertical padding, and there is no
        // right padding.
        DeviceSizeUtil.getInstance().setPadding(Scale.HomeworkImageGridPLR, Scale.HomeworkImageGridPTB/2,
                0, Scale.HomeworkImageGridPTB/2, viewHolder.tvItemNo);

        viewHolder.lvTag = (ListGridView)convertView.findViewById(R.id.lv_tags);
        DeviceSizeUtil.getInstance().setPadding(Scale.HomeworkImageGridPLR, Scale.HomeworkImageGridPTB,
                Scale.HomeworkImageGridPLR, Scale.HomeworkImageGridPTB, viewHolder.lvTag);
        KaiFangTagAdapter kTagAdapter = new KaiFangTagAdapter(activity, mContext, new ArrayList<TestItemTag>());
        viewHolder.lvTag.setAdapter(kTagAdapter);
    }

    static class ViewHolder {
        TextView tvItemNo;
        ListGridView lvTag;
    }

}
