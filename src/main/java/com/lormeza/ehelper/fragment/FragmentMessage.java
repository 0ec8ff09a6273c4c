package com.lormeza.ehelper.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.message.MessageDetailsWebActivity;
import com.lormeza.ehelper.adapter.MessageAdapter;
import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.feedback.UpdateNewFlagCallBack;
import com.lormeza.ehelper.model.Message;
import com.lormeza.ehelper.network.NetworkService;
import com.lormeza.ehelper.singleton.DataUpdateCenter;
import com.lormeza.ehelper.singleton.FlagNewCenter;
import com.lormeza.ehelper.singleton.NotificationManager;
import com.lormeza.ehelper.singleton.UserCenter;
import com.lormeza.ehelper.util.ActivityUtil;
import com.lormeza.ehelper.util.ToastUtil;
import com.lormeza.ehelper.view.swiperefresh.RefreshFragment;
import com.lormeza.ehelper.view.titlebar.TitleBar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zhy.android.screenscale.DeviceSizeUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMessage extends RefreshFragment implements
		AdapterView.OnItemClickListener {

	private static final String TAG = FragmentMessage.class.getName();
	private SimpleDraweeView frescoNoData;
	private ListView lvList;
	private MessageAdapter adapter;
	private List<Message> msgList = new ArrayList<Message>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// 加载fragment页面布局文件
		fragView = inflater.inflate(R.layout.fragment_message,
				(ViewGroup) getActivity().findViewById(R.id.viewpager_main),
				false);
		initView();
		initDataUpdate();
		initReFreshLayout(lvList);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 缓存的fragView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个fragView已经有parent的错误
		ViewGroup parent = (ViewGroup) fragView.getParent();
		if (parent != null) {
			parent.removeView(fragView);
		}
		return fragView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	// 一般用于初始化view
	private void initView() {
		titleBar = (TitleBar) fragView.findViewById(R.id.view_title_bar);
		titleBar.setText("", EHelperApplication.getAppContext().getString(
				R.string.activity_main_title_message), "");
		lvList = (ListView) fragView.findViewById(R.id.lv_normal);
		DeviceSizeUtil.getInstance().setPadding(0, 0, 0, 0, lvList);// 内边距
		DeviceSizeUtil.getInstance().setDividerHeight(lvList, 0);
		// adapter
		adapter = new MessageAdapter(getActivity(), EHelperApplication
				.getAppContext(), msgList);
		lvList.setAdapter(adapter);
		lvList.setDescendantFocusability(ListView.FOCUS_BLOCK_DESCENDANTS);
		lvList.setOnItemClickListener(this);
		frescoNoData = (SimpleDraweeView) fragView
				.findViewById(R.id.fresco_no_data);
		DeviceSizeUtil.getInstance().setWidthHeight(663, 464, frescoNoData);
		frescoNoData.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Message selectMsg = msgList.get(position);
		String msgGID = selectMsg.getMessageGID();
		if (msgGID == null) {
			msgGID = "";
		}
		Bundle bundle = new Bundle();
		bundle.putString("KeyWebGID", msgGID);
		bundle.putString("KeyWebTitle", selectMsg.getTitle());
		ActivityUtil.startActivityWithoutDismiss(this,
				MessageDetailsWebActivity.class, bundle,
				21);
	}

	private void getMessageList(int idx, int size, final boolean clean) {
		String token = UserCenter.getInstance().getToken();
		JSONObject obj = new JSONObject();
		try {
			obj.put("access_token", token);
			obj.put("type", 0);
			obj.put("page_index", idx);
			obj.put("page_size", size);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		NetworkService.messageList(TAG, obj,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject obj) {
						JSONArray msgs = null;
						try {
							msgs = obj.getJSONObject("data").getJSONArray(
									"messages");
							messageTotalCount = obj.getJSONObject("data")
									.getJSONObject("pagination").getInt("total");
							messageUnread = obj.getJSONObject("data")
									.getJSONObject("pagination").getInt(
											"answer_unread");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (clean) {
							msgList.clear();
						}
						if (msgs != null) {
							int len = msgs.length();
							for (int i = 0; i < len; i++) {
								Message msg = new Message();
								try {
									JSONObject msgObj = msgs.getJSONObject(i);
									msg.setMessageGID(msgObj.getString("gid"));
									msg.setTitle(msgObj.getString("subject"));
									msg.setType(msgObj.getInt("type"));
									msg.setCreatedAt(msgObj
											.getString("created_at"));
									msg.setStatus(msgObj.getInt("status"));

								} catch (JSONException e) {
									e.printStackTrace();
								}
								msgList.add(msg);
							}
							if (messageTotalCount == msgList.size()
									|| msgs.length() < 20) {
								isLoadAllData = true;
							}
						}
						adapter.notifyDataSetChanged();
						if (msgList.size() == 0 && (msgs == null || msgs.length() == 0)) {
							frescoNoData.setVisibility(View.VISIBLE);
						} else {
							frescoNoData.setVisibility(View.GONE);
						}
						updateTabMessage();
					}
				}, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (msgList.size() == 0) {
							frescoNoData.setVisibility(View.VISIBLE);
						}
					}
				}, endLoadingListener);
	}

	private void updateTabMessage() {
		FlagNewCenter.getInstance().updateTabMessage(msgList, messageUnread);
	}

	@Override
	public void onLoad() {
		super.onLoad();
		int loadedCount;
		if (msgList != null) {
			loadedCount = msgList.size();
		} else {
			loadedCount = 0;
		}
		if (messageTotalCount == loadedCount
				|| loadedCount % 20 != 0) {
			isLoadAllData = true;
		}
		if (!isLoadAllData) {
			int nextPageIdx = loadedCount / 20 + 1;
			mRefreshLayout.setRefreshing(true);
			if (nextPageIdx == 0) {
				getMessageList(1, 20, true);
			} else {
				getMessageList(nextPageIdx, 20, false);
			}
		} else {
			ToastUtil.showShortToast(EHelperApplication.getAppContext()
					.getString(R.string.fragment_list_data_no_more),
					Gravity.BOTTOM);
		}
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		getMessageList(1, 20, true);
	}

	@Override
	public void manualRefresh() {
		super.manualRefresh();
		mRefreshLayout.setRefreshing(true);
		getMessageList(1, 20, true);
	}

	/**
	 * 初始化消息更新接口
	 */
	private void initDataUpdate() {
		NotificationManager.getInstance().setNewFlagCallBack(
				new UpdateNewFlagCallBack() {
					@Override
					public void onCallback(boolean nFlag) {
					}

					@Override
					public void onCallback(String... gid) {
						int size = 0;
						if (gid != null) {
							size = gid.length;
						}
						int newCount = 0;
						for (int i = 0; i < size; i++) {
							String tempgid = gid[i];
							boolean isFound = false;
							for (Message temp : msgList) {
								if (temp != null && temp.getMessageGID() != null
										&& tempgid.equals(temp.getMessageGID())) {
									isFound = true;
									break;
								}
							}
							if (isFound == false) {
								newCount++;
							}
						}
						if (newCount > 0) {
							messageUnread += newCount;
							updateTabMessage();
						}
					}
				});
		DataUpdateCenter.getInstance().setMsgUpdateCallback(
				new DataUpdateCenter.MessageUpdateCallBack() {
					@Override
					public void onDataCallBack(String msg_gid) {
						if (null != msg_gid && messageUnread > 0) {
							boolean isFound = false;
							for (Message temp : msgList) {
								if (msg_gid.equals(temp.getMessageGID())) {
									if (!isFound) {
										isFound = true;
									}
									// 状态 0 未读，1 已读
									if (temp.getStatus() == 0) {
										if (messageUnread > 0) {
											messageUnread--;
										}
										temp.setStatus(1);
									}
								}
							}
							if (!isFound && messageUnread > 0) {
								messageUnread--;
							}
							adapter.notifyDataSetChanged();
							updateTabMessage();
						}
					}
				});
	}
}
