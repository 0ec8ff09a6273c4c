/*
 * The message list view reads these comments through getView. getView fills the shared message row
 * through updateTitle, updateDate and updateStatus from BaseMessageAdapter.
 */
package com.lormeza.ehelper.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.model.TestTaskUserMessage;
import com.lormeza.ehelper.util.DateUtil;
import com.lormeza.ehelper.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Teacher comments under a homework report, shown in the message row: "teacher: comment" and the
 * date; comments have no unread flag.
 */
public class TestTaskUserMessageAdapter extends BaseMessageAdapter {
    /**
     * The list starts out empty; the setter can make it null, and getCount treats null as no rows.
     */
    private List<TestTaskUserMessage> testTaskUserMessages = new ArrayList<TestTaskUserMessage>();

    public TestTaskUserMessageAdapter(Activity activity, Context context) {
        this.activity = activity;
        this.mContext = context;
    }

    public void setTestTaskUserMessages(List<TestTaskUserMessage> testTaskUserMessages) {
        // The setter only replaces the list; rows change after notifyDataSetChanged is called.
        this.testTaskUserMessages = testTaskUserMessages;
    }

    @Override
    public int getCount() {
        return testTaskUserMessages == null ? 0 : testTaskUserMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return testTaskUserMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseMessageAdapter.ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new BaseMessageAdapter.ViewHolder();
            // The row is inflated with the application context and no parent.
            convertView = View.inflate(mContext.getApplicationContext(), R.layout.listitem_message, null);
            initView(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BaseMessageAdapter.ViewHolder) convertView.getTag();
        }
        TestTaskUserMessage message = testTaskUserMessages.get(position);
        // A null comment becomes an empty string, so a null never reaches the title text.
        String content = message.getContent() == null ? "" : message.getContent();
        String userName = message.getUserName();
        // The name "Teacher" and the comment "Good" give "Teacher：Good", with a full-width colon;
        // an empty name shows only the comment.
        updateTitle(viewHolder, StringUtil.isEmpty(userName) ? content : userName + "：" + content);
        updateDate(viewHolder, DateUtil.convertToDateTime(message.getCreatedAt(), "MM/dd-HH:mm"));
        // Every row gets status 1, whatever the message holds.
        updateStatus(viewHolder, 1);
        return convertView;
    }
}
