/*
 * Base adapter for a message row that shows a title, a date and an unread flag. Its BaseAdapter
 * methods return zero or null, so a subclass has to supply the data and views. initView looks up a
 * row's views into a ViewHolder and sizes them through DeviceSizeUtil; the update methods then set
 * the title, the date and the flag from one message, turning null strings into empty text.
 */
package com.lormeza.ehelper.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.view.textview.FlagTextView;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

public class BaseMessageAdapter extends BaseAdapter {
    protected Activity activity;
    protected Context mContext;

    public BaseMessageAdapter() {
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
     * Must run once on each newly inflated row before the update methods, because they dereference
     * the holder's fields without null checks.
     */
    protected void initView(ViewHolder viewHolder, View mRowView) {
        viewHolder.tvStatus = (FlagTextView) mRowView.findViewById(R.id.tv_message_status);//未读状态标签
        viewHolder.tvTitle = (TextView) mRowView.findViewById(R.id.tv_message_title);//通知标题
        viewHolder.tvDate = (TextView) mRowView.findViewById(R.id.tv_message_date);//通知时间

        viewHolder.llItem = (LinearLayout) mRowView.findViewById(R.id.ll_message_item);//item区域

        initSize(viewHolder.tvStatus, viewHolder.llItem, viewHolder.tvTitle, viewHolder.tvDate);
    }

    /**
     * The item gets a fixed scaled height with side padding, and the date gets its own left and
     * right padding.
     */
    private void initSize(FlagTextView tvStatus, LinearLayout llItem, TextView tvTitle, TextView tvDate) {
        DeviceSizeUtil.getInstance().setHeight(Scale.MessageItemH, llItem);//设置item高度
        DeviceSizeUtil.getInstance().setPadding(Scale.NormalListItemPLR, 0, Scale.NormalListItemPLR, 0, llItem);//设置item左右padding

        DeviceSizeUtil.getInstance().setPadding(Scale.MessageItemDatePL, 0, Scale.MessageItemDatePR, 0, tvDate);//设置日期padding

        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize34, tvDate);//设置日期字体大小
        DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize38, tvTitle);//设置标题字体大小
    }

    protected void updateTitle(ViewHolder viewHolder, String title) {
        title = title == null ? "" : title;
        viewHolder.tvTitle.setText(title);
    }

    protected void updateDate(ViewHolder viewHolder, String date) {
        date = date == null ? "" : date;
        viewHolder.tvDate.setText(date);
    }

    /**
     * Only status 0 sets the flag to true; any other value, including negative ones, clears it, so
     * a reused row never keeps an earlier message's flag.
     */
    protected void updateStatus(ViewHolder viewHolder, int status) {
        boolean read = status == 0;//未读
        viewHolder.tvStatus.setFlag(read);//设置是否显示“未读”标签背景
    }

    /**
     * Holds the four views that initView looks up for one message row.
     */
    static class ViewHolder {
        FlagTextView tvStatus;
        TextView tvTitle;
        TextView tvDate;
        LinearLayout llItem;
    }
}
