/*
 * Binds Message entries to rows inflated from listitem_message, using the ViewHolder and the
 * title, date and status update methods inherited from BaseMessageAdapter. Each bind passes the
 * message's title, its creation time formatted by DateUtil with the pattern MM/dd-HH:mm, and its
 * status.
 */
package com.lormeza.ehelper.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.model.Message;
import com.lormeza.ehelper.util.DateUtil;

import java.util.List;

public class MessageAdapter extends BaseMessageAdapter {
    private List<Message> listMessage;

    public MessageAdapter(Activity activity, Context context, List<Message> listMessage) {
        this.mContext = context;
        this.listMessage = listMessage;
    }

    @Override
    public int getCount() {
        return listMessage == null ? 0 : listMessage.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Message, so callers cannot reach the message
        // through this method.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseMessageAdapter.ViewHolder viewHolder = null;
        // A new row is inflated and its holder attached as the tag only when there is no view to
        // recycle; recycled rows reuse their stored holder.
        if (convertView == null) {
            viewHolder = new BaseMessageAdapter.ViewHolder();
            convertView = View.inflate(mContext.getApplicationContext(), R.layout.listitem_message, null);
            initView(viewHolder, convertView);// 初始化组件
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BaseMessageAdapter.ViewHolder) convertView.getTag();
        }
        // 给组件设置数据
        if (listMessage != null) {
            Message msg = listMessage.get(position);
            updateTitle(viewHolder, msg.getTitle());
            // 格式化日期(包含时间)
            updateDate(viewHolder, DateUtil.convertToDateTime(msg.getCreatedAt(),"MM/dd-HH:mm"));
            updateStatus(viewHolder, msg.getStatus());
        }
        return convertView;
    }
}
