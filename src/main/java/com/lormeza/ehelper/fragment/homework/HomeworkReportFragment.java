/*
 * Builds the homework report screen: a header of summary items, a list of per-item rows from
 * ReportAdapter, and a footer of messages for the test task user. The whole view is inflated in
 * onCreate and reused, and onCreateView only detaches it from any old parent. onCreate builds a
 * local Report from the task argument, builds the list with its header and footer, and fills the
 * header from that local data. It then requests the server report, which replaces the report and
 * refills both header and rows. The footer makes its own request for messages, and onDestroy
 * cancels every request started with TAG.
 */
package com.lormeza.ehelper.fragment.homework;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.adapter.ReportAdapter;
import com.lormeza.ehelper.adapter.TestTaskUserMessageAdapter;
import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.constants.Constants;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.fragment.BaseFragment;
import com.lormeza.ehelper.model.LeftFragmentTestTask;
import com.lormeza.ehelper.model.Report;
import com.lormeza.ehelper.model.TestTaskUserMessage;
import com.lormeza.ehelper.network.NetworkService;
import com.lormeza.ehelper.network.NewHttpManager;
import com.lormeza.ehelper.singleton.UserCenter;
import com.lormeza.ehelper.util.DateUtil;
import com.lormeza.ehelper.util.MathUtil;
import com.lormeza.ehelper.view.item.BaseItem;
import com.lormeza.ehelper.view.item.ItemStar;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkReportFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener{
	private final static String TAG = HomeworkReportFragment.class.getName();

	private TextView tvComments;
	private ListView lvList, lvComments;

	private BaseItem itemFinishTime, itemDeadline;
	private BaseItem itemStatus;
	private ItemStar itemUserCorrect;
	private ItemStar itemClassCorrect;
	private BaseItem itemErrorTotal;
	private BaseItem itemSubmitRate;
	private BaseItem itemDetails;
    private LinearLayout llTitleItem;

	/**
	 * Set by getHomeworkReport from the user centre and from the "TestTaskUserGID" argument.
	 */
	String token;
	String taskUserGID;
	private ReportAdapter adapter;
	private TestTaskUserMessageAdapter tmAdapter;

	private LeftFragmentTestTask testTask;
	/**
	 * Created locally from the task first, then replaced by the report parsed from the server
	 * response.
	 */
	private Report report;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		// The view is built here rather than in onCreateView, so the header items exist before
		// updateHeaderData and the network callbacks use them; viewpager_main supplies layout
		// params only, since attachToRoot is false.
		fragView = inflater.inflate(R.layout.fragment_uploaded_homework_report, (ViewGroup)getActivity().findViewById(R.id.viewpager_main), false);

		// Must run first, because initView's adapter and the footer request both read report.
		initTestTaskData();
		
		initView();
		updateHeaderData(true);
		getHomeworkReport();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view can have only one parent, so the reused fragView is taken out of the container it
		// was last added to before being returned again.
		ViewGroup p = (ViewGroup) fragView.getParent();
		if (p != null) {
			p.removeView(fragView);
		}
		return fragView;
	}

	private void initView() {
		lvList = (ListView) fragView.findViewById(R.id.lv_normal);
		DeviceSizeUtil.getInstance().setPadding(0, 0, 0, 0, lvList);
		DeviceSizeUtil.getInstance().setDividerHeight(lvList, 0);

		// The header is adapter position 0, so positions passed to onItemClick are one above the
		// index of the report row.
		addHeaderView();

		adapter = new ReportAdapter(getActivity(), getActivity().getApplicationContext(), report);
		lvList.setAdapter(adapter);

		lvList.setOnItemClickListener(this);
		// Stops row children from taking focus, so taps reach the list's item click listener.
		lvList.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		
		addFooterView();
	}

	private void addFooterView() {
		View footer = View.inflate(getActivity(), R.layout.report_list_footer, null);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		footer.setLayoutParams(layoutParams);

		tvComments = (TextView) footer.findViewById(R.id.tv_comments);
		lvComments = (ListView) footer.findViewById(R.id.lv_comments);
		DeviceSizeUtil.getInstance().setPadding(0, 0, 0, 0, lvComments);
		tmAdapter = new TestTaskUserMessageAdapter(getActivity(), getActivity().getApplicationContext());
		lvComments.setAdapter(tmAdapter);

		BaseItem llItemComents = (BaseItem) footer.findViewById(R.id.ll_item_comments);
		DeviceSizeUtil.getInstance().setMargins(0, Scale.ItemNormalMT, 0, 0, llItemComents);

		// Passing false as isSelectable keeps the footer from acting as a clickable list item.
		lvList.addFooterView(footer, null, false);
		
		// This request uses the local report's gid, not the "TestTaskUserGID" argument that
		// getHomeworkReport sends.
		JSONObject obj = new JSONObject();
		try {
			obj.put("access_token", UserCenter.getInstance().getToken());
			obj.put("test_task_user_gid", report.getTestTaskUserGid());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		NetworkService.getTestTaskUserMessage(TAG, obj, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONArray arr = response.getJSONObject("data").getJSONArray("messages");
					List<TestTaskUserMessage> tmMessages = new ArrayList<TestTaskUserMessage>();
					for (int i = 0, len = arr.length(); i < len; i ++) {
						JSONObject obj = arr.getJSONObject(i);
						tmMessages.add(TestTaskUserMessage.generateTestTaskUserMessageFromJsonObj(obj));
					}
					// The empty-comments text is hidden only when at least one message arrives; an
					// empty "messages" array leaves it showing. A JSON error leaves the adapter
					// unchanged.
					if(tmMessages.size()!=0){
						tvComments.setVisibility(View.GONE);
					}
					tmAdapter.setTestTaskUserMessages(tmMessages);
					tmAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}	
				
			}
		});
	}

	private void addHeaderView() {
		View viewTop = View.inflate(getActivity(), R.layout.report_list_header, null);
		itemFinishTime = (BaseItem) viewTop.findViewById(R.id.ll_item_finish_time);
		itemDeadline = (BaseItem) viewTop.findViewById(R.id.ll_item_deadline);
		itemStatus = (BaseItem) viewTop.findViewById(R.id.ll_item_status);
		itemUserCorrect = (ItemStar) viewTop.findViewById(R.id.ll_item_user_correct);
		itemClassCorrect = (ItemStar) viewTop.findViewById(R.id.ll_item_class_correct);
		itemErrorTotal = (BaseItem) viewTop.findViewById(R.id.ll_item_error_total);
		itemSubmitRate = (BaseItem) viewTop.findViewById(R.id.ll_item_submit_rate);
		itemDetails = (BaseItem) viewTop.findViewById(R.id.ll_item_details);
		// The same top margin is applied to all eight header items.
		DeviceSizeUtil.getInstance().setMargins(0, Scale.ItemNormalMT, 0, 0, itemFinishTime, itemDeadline, itemStatus, itemUserCorrect, itemClassCorrect, itemErrorTotal, itemSubmitRate, itemDetails);

		llTitleItem = (LinearLayout) viewTop.findViewById(R.id.ll_report_item_title);
		DeviceSizeUtil.getInstance().setHeight(Scale.ReportItemH, llTitleItem);
		DeviceSizeUtil.getInstance().setMargins(Scale.NormalListItemPLR, 0, Scale.NormalListItemPLR, 0, llTitleItem);

		TextView tvTitleIdx = (TextView) viewTop.findViewById(R.id.tv_report_item_title_idx);
		TextView tvTitleIsCorrected = (TextView) viewTop.findViewById(R.id.tv_report_item_title_is_corrected);
		TextView tvTitleCorrectedRate = (TextView) viewTop.findViewById(R.id.tv_report_item_title_correct_rate);
		TextView tvTitleFailReason = (TextView) viewTop.findViewById(R.id.tv_report_item_title_fail_reason);
		TextView tvTitleMedia = (TextView) viewTop.findViewById(R.id.tv_report_item_title_media);
		DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize38, tvTitleIdx, tvTitleIsCorrected, tvTitleCorrectedRate, tvTitleFailReason, tvTitleMedia);
		lvList.addHeaderView(viewTop, null, false);
	}

	/**
	 * Falls back to an empty LeftFragmentTestTask when the argument is missing, so
	 * Report.initReport always receives a task object.
	 */
	private void initTestTaskData() {
		if (getArguments() != null) {
			testTask = (LeftFragmentTestTask) getArguments().getSerializable("TASK_HOMEWORK");
		}
		if (testTask == null) {
			testTask = new LeftFragmentTestTask();
		}

		report = Report.initReport(testTask);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onDestroy() {
		// Cancels the report and message requests started under TAG before the fragment is torn
		// down.
		NewHttpManager.getInstance().cancelByTag(TAG);
		super.onDestroy();
	}
	
	private void getHomeworkReport(){
          token = UserCenter.getInstance().getToken();
          taskUserGID = getArguments().getString("TestTaskUserGID");
          JSONObject obj = new JSONObject();
			try {
				obj.put("access_token", token);
				obj.put("test_task_user_gid", taskUserGID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The second listener receives an Integer and does nothing with it.
			NetworkService.testTaskUser2(TAG, obj, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject obj) {
					try {
						// The parsed report replaces the local one, and the header is refilled
						// with isLocal false so the total comes from the server counts.
						report = Report.generateReportFromJsonObject(report, obj.getJSONObject("data"));
						updateHeaderData(false);
						adapter.updateList(report);
						lvList.forceLayout();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			},new Response.Listener<Integer>() {
					@Override
					public void onResponse(Integer response) {
						
					}
				});
	}

	/**
	 * Fills every header item from report; it does nothing when the report is null or the fragment
	 * has no activity. isLocal selects how the total count in the error item is computed.
	 */
	public void updateHeaderData(boolean isLocal) {
		final Activity mActivity = getActivity();
		if (report != null && mActivity != null) {
			boolean isExpired = DateUtil.isExpired(report.getFinishTime(), report.getDeadline());
			String finishTime = DateUtil.convertToDateTime(report.getFinishTime(), "yyyy/MM/dd/HH:mm");
			String deadline = DateUtil.convertToDateTime(report.getDeadline(), "yyyy/MM/dd/HH:mm");

			int color;
			// DateUtil decides from the finish time and the deadline whether the work counts as
			// expired; the chosen colour is applied only to the finish time.
			if (isExpired) {
				color = EHelperApplication.getAppContext().getResources().getColor(R.color.red);
			} else {
				color = EHelperApplication.getAppContext().getResources().getColor(R.color.theme_color);
			}
			
			// A time that DateUtil cannot format (null) is shown as the no-data text.
			itemFinishTime.setRightValue(finishTime==null?EHelperApplication.getAppContext().getString(R.string.activity_report_no_data):finishTime, color);
			itemDeadline.setRightValue(deadline==null?EHelperApplication.getAppContext().getString(R.string.activity_report_no_data):deadline, 0);


			String hasScore = report.getHasScore();
			boolean isMarked = report.getStatus() == Constants.TestTaskStatusMarked;
			String status = isMarked ? EHelperApplication.getAppContext().getString(R.string.activity_report_marked) : EHelperApplication.getAppContext().getString(R.string.activity_report_no_mark);
			itemStatus.setRightValue(status, 0);
			// Reset to visible on every call, because the "实践研究" branches below hide it and a
			// later call must be able to show it again.
			itemErrorTotal.setVisibility(View.VISIBLE);

			// Label choice: when hasScore is "1", the score labels are used. Otherwise tasks of
			// type "实践研究" use the score labels and all other types use the rate labels. The error
			// total is hidden for "实践研究" in both cases.
			if(hasScore.equals("1")){//hasScore为1,所有都不显示标星,包括绝对正确率和班级平均正确率
				itemUserCorrect.setLeftValue(EHelperApplication.getAppContext().getString(R.string.activity_report_user_correct_score), 0);
				itemClassCorrect.setLeftValue(EHelperApplication.getAppContext().getString(R.string.activity_report_class_correct_score), 0);
				if(report.getTestTaskType().getName().equals("实践研究")){
					itemErrorTotal.setVisibility(View.GONE);
				}
			}else {
				if(report.getTestTaskType().getName().equals("实践研究")){
					itemUserCorrect.setLeftValue(EHelperApplication.getAppContext().getString(R.string.activity_report_user_correct_score), 0);
					itemClassCorrect.setLeftValue(EHelperApplication.getAppContext().getString(R.string.activity_report_class_correct_score), 0);
					itemErrorTotal.setVisibility(View.GONE);				
				}else {
					itemUserCorrect.setLeftValue(EHelperApplication.getAppContext().getString(R.string.activity_report_user_correct_rate), 0);
					itemClassCorrect.setLeftValue(EHelperApplication.getAppContext().getString(R.string.activity_report_class_correct_rate), 0);
				}
				
			}
			
			// When marked, hasScore "1" shows the real scores through MathUtil.changeDouble(...,
			// 2), "实践研究" shows star ratings, and every other type shows the plain scores through
			// MathUtil.getDigits. When not marked, both items show the no-data text.
			if(isMarked){ 
				if(hasScore.equals("1")){
					double score = report.getRealScore();
					double avgScore = report.getAvgRealScore();
					itemUserCorrect.setScore(MathUtil.changeDouble(score, 2), 0);
					itemClassCorrect.setScore(MathUtil.changeDouble(avgScore, 2), 0);
				}else{
					double score = report.getScore();
					double avgScore = report.getAvgScore();
					if(report.getTestTaskType().getName().equals("实践研究")){//实践研究需要显示正确率星的图片
						itemUserCorrect.setStarScore(report.getStarScore());
						itemClassCorrect.setStarScore(report.getAvgStarScore());
					}else{
						itemUserCorrect.setScore(MathUtil.getDigits(score), 0);
						itemClassCorrect.setScore(MathUtil.getDigits(avgScore), 0);
					}
				}	
			}else{
				itemUserCorrect.setRightValue(EHelperApplication.getAppContext().getString(R.string.activity_report_no_data), 0);
				itemClassCorrect.setRightValue(EHelperApplication.getAppContext().getString(R.string.activity_report_no_data), 0);
			}
			
			int correct = report.getCorrect();
			int unmarked = report.getUnmarked();
			int errorCount = report.getError();
			int partialErrorCount = report.getPartialError();
            
			// Locally the total is the number of item reports, or 0 when there are none; for
			// server data it is the sum of the four counts. For example, correct 5, unmarked 1,
			// error 2 and partial 1 give a total of 9.
			int totalCount = report.getTestTaskItemReport() != null ? report.getTestTaskItemReport().size() : 0;
			if(!isLocal){
				totalCount = correct + unmarked + errorCount + partialErrorCount; //使用从服务器返回的correct/unmarked/error数量
			}
			// The error count adds full and partial errors but only when marked, so the same
			// counts read "3/9" when marked and "0/9" when not.
			String errorStr = isMarked ? "" + (errorCount + partialErrorCount) : "0";
			String totalStr = "/" + totalCount;

			// The error part gets the theme colour style and the "/total" part the grey style,
			// split at errorStr.length().
			SpannableString styledText = new SpannableString(errorStr + totalStr);
			styledText.setSpan(new TextAppearanceSpan(mActivity, R.style.styleThemeColor), 0, errorStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledText.setSpan(new TextAppearanceSpan(mActivity, R.style.styleGaryColor), errorStr.length(), styledText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			itemErrorTotal.setRightValue(styledText, 0);

			// The submit rate is shown through MathUtil.getDigits with 0 as its second argument.
			itemSubmitRate.setRightValue(MathUtil.getDigits(report.getSubmitRate(), 0), 0);
			FrameLayout flTitleFailReason = (FrameLayout) llTitleItem.findViewById(R.id.fl_report_item_title_fail_reason);
			// The fail-reason and media columns of the header title row are shown or hidden
			// according to the report's flags.
			if (report.isShowFailReasons()) {
				flTitleFailReason.setVisibility(View.VISIBLE);
			} else {
				flTitleFailReason.setVisibility(View.GONE);
			}
			FrameLayout flTitleMedia = (FrameLayout) llTitleItem.findViewById(R.id.fl_report_item_title_media);
			if (report.isShowMedia()) {
				flTitleMedia.setVisibility(View.VISIBLE);
			} else {
				flTitleMedia.setVisibility(View.GONE);
			}
		}
	}
}
