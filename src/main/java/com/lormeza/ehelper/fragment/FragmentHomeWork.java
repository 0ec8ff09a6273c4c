package com.lormeza.ehelper.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.exploration.TestPaperDetailWebActivity;
import com.lormeza.ehelper.activity.homework.CorrectionChoiceActivity;
import com.lormeza.ehelper.activity.homework.ForceUploadAnsPicActivity;
import com.lormeza.ehelper.activity.homework.ScreenActivity;
import com.lormeza.ehelper.activity.homework.SubmitHomeworkActivity;
import com.lormeza.ehelper.activity.homework.submitted.MyHomeworkActivity;
import com.lormeza.ehelper.adapter.HomeWorkAdapter;
import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.constants.Constants;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.model.Information;
import com.lormeza.ehelper.model.Informations;
import com.lormeza.ehelper.model.LeftFragmentTestTask;
import com.lormeza.ehelper.model.TestTaskType;
import com.lormeza.ehelper.network.NetworkService;
import com.lormeza.ehelper.singleton.ScreenCenter;
import com.lormeza.ehelper.singleton.TestTaskCenter;
import com.lormeza.ehelper.singleton.UserCenter;
import com.lormeza.ehelper.util.ActivityUtil;
import com.lormeza.ehelper.util.DateUtil;
import com.lormeza.ehelper.util.ToastUtil;
import com.lormeza.ehelper.view.listview.PinnedHeaderListView;
import com.lormeza.ehelper.view.swiperefresh.RefreshFragment;
import com.lormeza.ehelper.view.titlebar.TitleBar;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主Pager(作业)
 */
public class FragmentHomeWork extends RefreshFragment implements
		AdapterView.OnItemClickListener, ScreenCenter.ScreenCallBack {

	private static final String TAG = FragmentHomeWork.class.getName();
	private SimpleDraweeView frescoNoData;
	private PinnedHeaderListView lvList;
	private HomeWorkAdapter adapter;
	private List<Information> informationList = new ArrayList<Information>();
	private LeftFragmentTestTask selectInformation = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// 加载fragment页面布局文件
		fragView = inflater.inflate(R.layout.fragment_homework,
				(ViewGroup) getActivity().findViewById(R.id.viewpager_main),
				false);
		initView();
		initReFreshLayout(lvList);
		ScreenCenter.getInstance().setCallBack(this);
	}

	@Override
	public void onInitFinish(boolean isLoadFirst) {
		super.onInitFinish(UserCenter.getInstance().isReLogin());
	}

	@Override
	public void onScreenCallBack() {
		if (null != titleBar) {
			Resources res = EHelperApplication.getAppContext().getResources();
			if (ScreenCenter.getInstance().isDefault()) {
				titleBar.setTextRightColor(res.getColor(R.color.white));
			} else {
				titleBar.setTextRightColor(res
						.getColor(R.color.after_screen_color));
			}
		}
		informationList.clear();
		adapter.notifyDataSetChanged();
		manualRefresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 缓存的fragView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个fragView已经有parent的错误
		ViewGroup parent = (ViewGroup) fragView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return fragView;
	}

	// 一般用于初始化view
	private void initView() {
		titleBar = (TitleBar) fragView.findViewById(R.id.view_title_bar);
		titleBar.setText("", EHelperApplication.getAppContext().getString(
				R.string.activity_main_title_homework), EHelperApplication
				.getAppContext().getString(
						R.string.activity_main_title_homework_screen));
		titleBar.setOnClickListener(this);
		lvList = (PinnedHeaderListView) fragView.findViewById(R.id.lv_normal);
		DeviceSizeUtil.getInstance().setPadding(0, 0, 0, 0, lvList);// 内边距
		DeviceSizeUtil.getInstance().setDividerHeight(lvList, 0);
		// 悬浮顶部布局
		View headerView = getActivity().getLayoutInflater().inflate(
				R.layout.listitem_homework_header, lvList, false);
		LinearLayout llHeader = (LinearLayout) headerView
				.findViewById(R.id.ll_homework_header_layout);
		TextView tvMonth = (TextView) headerView
				.findViewById(R.id.tv_homework_header_month);
		TextView tvYear = (TextView) headerView
				.findViewById(R.id.tv_homework_header_year);
		DeviceSizeUtil.getInstance().setHeight(Scale.HomeWorkListHeaderH,
				llHeader);
		DeviceSizeUtil.getInstance().setPadding(Scale.NormalListItemPLR, 0,
				0, Scale.HomeWorkListHeaderPB, llHeader);// 内边距
		DeviceSizeUtil.getInstance().setPadding(
				Scale.HomeWorkListHeaderYearPL, 0, 0, 0, tvYear);
		DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize34, tvYear);
		DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize44, tvMonth);
		lvList.setPinnedHeader(headerView);
		// adapter
		adapter = new HomeWorkAdapter(getActivity(), EHelperApplication
				.getAppContext(), informationList);
		lvList.setAdapter(adapter);
		lvList.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		lvList.setOnItemClickListener(this);
		lvList.setOnScrollListener(adapter);
		frescoNoData = (SimpleDraweeView) fragView
				.findViewById(R.id.fresco_no_data);
		DeviceSizeUtil.getInstance().setWidthHeight(663, 464, frescoNoData);
		frescoNoData.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		selectInformation = (LeftFragmentTestTask) informationList.get(position);
		if (selectInformation.getType() == Information.Type.HOMEWORK) {
			// 已提交
			if (selectInformation.getStatus() >= Constants.TestTaskStatusFinished) {
				// 查看已提交作业
				Bundle bundle = new Bundle();
				bundle.putString("TestTaskGID",
						selectInformation.getTestTaskGID());
				bundle.putString("TestTaskUserGID", selectInformation.getGID());
				bundle.putString("TestTaskPaperGID",
						selectInformation.getTestPaperGID());
				bundle.putString("TestTaskAnswerEndDate",
						selectInformation.getDeadline());
				bundle.putString("TestTaskName", selectInformation.getName());
				bundle.putSerializable("TASK_HOMEWORK", selectInformation);
				ActivityUtil.startActivityResultWithoutDismiss(getActivity(),
						MyHomeworkActivity.class, bundle);
			} else if (selectInformation.getTestTaskType().getType() == TestTaskType.TYPE.CORRECTION) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("TASK_HOMEWORK", selectInformation);
				ActivityUtil.startActivityWithoutDismiss(this,
						CorrectionChoiceActivity.class, bundle,
						23);
			}
			// 未提交
			else {
				// 提交作业
				Bundle bundle = new Bundle();
				bundle.putSerializable("TASK_HOMEWORK", selectInformation);
				if (selectInformation.getForceUploadAnswerPictures() == 1) {
					ActivityUtil.startActivityWithoutDismiss(this,
							ForceUploadAnsPicActivity.class, bundle,
							23);
				} else {
					ActivityUtil.startActivityWithoutDismiss(this,
							SubmitHomeworkActivity.class, bundle,
							23);
				}
			}
		}
	}

	/**
	 * 作业列表 测试任务列表（学员）
	 */
	public void getHomeWorkList(final int pageIdx, final int pageSize,
			final boolean clean) {
		// 搜索参数
		String courses_gid = ScreenCenter.getInstance().getCourseGID();
		String submitStatus = ScreenCenter.getInstance().getSubmitStatus();
		ScreenCenter.SortBy sortBy = ScreenCenter.getInstance().getSortBy();
		TestTaskType.TYPE type = ScreenCenter.getInstance().getTestTaskType();
		if (null != courses_gid && !"".equals(courses_gid)
				&& null != submitStatus && !"".equals(submitStatus)) {
			_loadTestTask(pageIdx, pageSize, UserCenter.getInstance()
					.getToken(), courses_gid, submitStatus, sortBy, type,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject obj) {
							Informations infos = new Informations();
							try {
								infos.loadJsonObject(obj.getJSONObject("data")
										.getJSONArray("test_task_users"));
								messageTotalCount = obj.getJSONObject("data")
										.getJSONObject("pagination")
										.getInt("total");

							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (clean) {
								informationList.clear();
							}
							int size = infos.length();
							informationList.addAll(infos.toArray());
							if (messageTotalCount == informationList.size()
									|| size < 20) {
								isLoadAllData = true;
							}
							adapter.notifyDataSetChanged();

							// 无数据
							if (size == 0 && informationList.size() == 0) {
								frescoNoData.setVisibility(View.VISIBLE);
							} else {
								frescoNoData.setVisibility(View.GONE);
							}
						}
					}, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (informationList.size() == 0) {
								frescoNoData.setVisibility(View.VISIBLE);
							}
						}
					}, endLoadingListener);
		} else {
			endLoadingListener.onResponse(1);
			if (informationList.size() == 0) {
				frescoNoData.setVisibility(View.VISIBLE);
			}
		}
	}

	private void _loadTestTask(int pageIdx, int pageSize, String token,
			String courses_gid, String submitStatus, ScreenCenter.SortBy sortBy,
			TestTaskType.TYPE type, Response.Listener<JSONObject> success,
			Response.Listener<JSONObject> error,
			Response.Listener<Integer> status) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("access_token", token);
			obj.put("with_paper", 1); // 返回试卷详细
			String sortByStr;
			switch (sortBy) {
			case SORT_BY_DEADLINE:
				sortByStr = "end_time";
				break;
			case SORT_BY_START_TIME:
				sortByStr = "start_time";
				break;
			default:
				sortByStr = "start_time";
				break;
			}
			obj.put("sort_by", sortByStr);
			obj.put("sort_type", "desc");
			obj.put("course_gid", courses_gid);
			obj.put("from_date", DateUtil.convertToDateTime(ScreenCenter.getInstance().getStartDate(),"yyyy-MM-dd"));
			obj.put("to_date", DateUtil.convertToDateTime(ScreenCenter.getInstance().getEndDate(),"yyyy-MM-dd"));
			obj.put("page_index", pageIdx);
			obj.put("page_size", pageSize);
			obj.put("status", submitStatus);
			obj.put("test_task_type_gid", TestTaskCenter.getInstance().getTypeGIDByType(type));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NetworkService.testTaskUsers2(TAG, obj, success, error, status);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK
				&& requestCode == 23) {// 做作业
			Information homework = null;
			if (null != data) {
				homework = (LeftFragmentTestTask) data
						.getSerializableExtra("TASK_HOMEWORK");
			}
			if (null != homework) {
				try {
					for (int i = 0; i < informationList.size(); i++) {
						if (selectInformation.getGID().equals(
								informationList.get(i).getGID())) {
							informationList.remove(i);
							informationList.add(i, homework);
							break;
						}
					}
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
				}
			} else {
				if (null != selectInformation && null != adapter) {
					selectInformation.setStatus(Constants.TestTaskStatusFinished);
					selectInformation.setFinishTime(DateUtil.getSystemTime());
					adapter.notifyDataSetChanged();
				}
			}
			Bundle bundle = null != data ? data.getExtras() : null;
			if(null != bundle && bundle.containsKey("RECOMMAND_ACTION_URL")){
				String url = bundle.getString("RECOMMAND_ACTION_URL");
				url += "&access_token=" + UserCenter.getInstance().getToken();
				Bundle nBundle = new Bundle();
				if(bundle.containsKey("title")){
					nBundle.putString("Title",bundle.getString("title"));
				}
				nBundle.putString("Url",url);
				ActivityUtil.startActivityWithoutDismiss(this,
						TestPaperDetailWebActivity.class, nBundle,
						26);
			}
		}
	}

	// 标题栏右侧按钮点击后打开筛选页
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.typeface_confirm:
			Bundle bundle = new Bundle();
			ActivityUtil.startActivityWithoutDismiss(this, ScreenActivity.class,
					bundle, 24);
			break;
		}
		super.onClick(v);
	}

	@Override
	public void onLoad() {
		super.onLoad();
		int loadedCount;
		if (informationList != null) {
			loadedCount = informationList.size();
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
				getHomeWorkList(1, 20,
						true);
			} else {
				getHomeWorkList(nextPageIdx, 20, false);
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
		getHomeWorkList(1, 20, true);
	}

	@Override
	public void manualRefresh() {
		super.manualRefresh();
		mRefreshLayout.setRefreshing(true);
		getHomeWorkList(1, 20, true);
	}
}
