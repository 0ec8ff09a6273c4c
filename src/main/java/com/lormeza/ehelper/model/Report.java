/*
 * Holds the per-item report for one test task and fills it in two stages. initReport copies scores
 * and status from a task already in memory and builds placeholder item rows named from the task's
 * test paper. generateReportFromJsonObject then fills counts, scores and item rows from a server
 * response. Both paths set two parallel lists of equal length: one for the user's items and one
 * for the task-wide items, matched by index. The JSON method can take the Report returned by
 * initReport and update it in place, so optional keys missing from the response keep their earlier
 * values. isRequest is false after initReport and true after the JSON parse.
 */
package com.lormeza.ehelper.model;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.app.EHelperApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getFinishTime and setFinishTime are overridden to read and write this class's own finishTime
 * field; the other score and status fields are set through the parent's setters.
 */
public class Report extends LeftFragmentTestTask {
	private String testTaskUserGid;
	private String finishTime;
	/**
	 * These four counts are filled only from the test_task_user object of a response; initReport
	 * leaves them at 0.
	 */
	private int correct;
	private int error;
	private int partialError;
	private int unmarked;
	/**
	 * Task-wide rows, index-aligned with testTaskUserItemReport; both lists are always set
	 * together and given the same length.
	 */
	private List<TestItemReport> testTaskItemReport;
	private List<TestItemReport> testTaskUserItemReport;
	/**
	 * False while the rows are placeholders from initReport, true once
	 * generateReportFromJsonObject has filled them.
	 */
	private boolean isRequest;
	/**
	 * Set when any user item has a non-null fail reason or non-empty media, so a view can hide
	 * those columns otherwise.
	 */
	private boolean isShowFailReasons = false;
	private boolean isShowMedia = false;
	
	/**
	 * A null task gives a Report with default fields and null item lists. Otherwise
	 * getTestTaskType() must be non-null, because its type is read unconditionally below.
	 */
	public static Report initReport(LeftFragmentTestTask task) {
		Report item = new Report();
		if (task != null) {
			item.setTestTaskUserGid(task.getGID());
			item.setHasScore(task.getHasScore());
			item.setFinishTime(task.getFinishTime());
			item.setDeadline(task.getDeadline());
			item.setStatus(task.getStatus());
			item.setScore(task.getScore());
			item.setStarScore(task.getStarScore());
			item.setAvgScore(task.getAvgScore());
			item.setRealScore(task.getRealScore());
			item.setAvgRealScore(task.getAvgRealScore());
			item.setAvgStarScore(task.getAvgStarScore());
			item.setTestTaskType(task.getTestTaskType());
			item.setSubmitRate(task.getSubmitRate());
			List<TestItemReport> testTaskUserItemReport = new ArrayList<TestItemReport>();
			List<TestItemReport> testTaskItemReport = new ArrayList<TestItemReport>();
			
			String testPaper = task.getTestPaper();
			JSONObject obj = null;
			// These two resource strings are labels passed to DisplayChoice for naming the
			// generated choices; reading them needs the application context to be available.
			String indexName = EHelperApplication.getAppContext().getResources().getString(R.string.activity_correction_choice_display_item_name);
			String averageName = EHelperApplication.getAppContext().getResources().getString(R.string.activity_correction_choice_display_detail_name);
			List<DisplayChoice> listDisplay = null;
			TestTaskType.TYPE type = task.getTestTaskType().getType();
			// If the test paper is malformed JSON, the exception is printed and swallowed,
			// listDisplay stays null and obj stays null, so the report ends up with zero item
			// rows.
			try {
				obj = new JSONObject(testPaper);
				listDisplay = DisplayChoice.generateCorrectionChoiceFromJSONString(type, obj, indexName, averageName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (null == listDisplay) {
				listDisplay = new ArrayList<DisplayChoice>();
			}
			
			boolean hasName = false;
			// Display names are used only for CORRECTION papers that have item_groups; every other
			// case labels rows by item index.
			if (type == TestTaskType.TYPE.CORRECTION && obj != null && obj.has("item_groups")) {
				hasName = true;
			}
			
			int count =  listDisplay.size();
			
			// For example, three choices with item indexes 1, 2 and 3 and no names give rows "1",
			// "2", "3" in both lists.
			for (int i = 0; i < count; i++) {
				String str = "";
				if (hasName) {
					str = listDisplay.get(i).getDisplayName();
				} else {
					str += listDisplay.get(i).getItemIdx();
				}
				// Two separate objects are created so that filling one list later does not change
				// the matching row in the other.
				TestItemReport testTaskItemInfo = new TestItemReport();
				testTaskItemInfo.setItemName(str);
				TestItemReport testTestItemInfo = new TestItemReport();
				testTestItemInfo.setItemName(str);
				testTaskUserItemReport.add(testTestItemInfo);
				testTaskItemReport.add(testTaskItemInfo);
			}
			
			item.setTestTaskUserItemReport(testTaskUserItemReport);
			item.setTestTaskItemReport(testTaskItemReport);
			item.setIsRequest(false);
		}
		return item;
	}
	
	/**
	 * Throws JSONException if task, test_task_user, test_task, status or either progress array is
	 * missing. Optional keys that are absent leave the passed-in item's values untouched.
	 */
	public static Report generateReportFromJsonObject(Report item, JSONObject jsonObj) throws JSONException {
		if (item == null) {
			item = new Report();
		}
		JSONObject taskJsonObj = jsonObj.getJSONObject("task");
		// When has_score is missing, the value is overwritten with an empty string rather than
		// kept, unlike the other optional keys.
		String hasScore = "";
		if (taskJsonObj.has("has_score")) {
			hasScore = taskJsonObj.getString("has_score");
		}
		item.setHasScore(hasScore);
		JSONObject taskUserJsonObj = jsonObj.getJSONObject("test_task_user");
		if (taskUserJsonObj.has("finish_time")) {
			String finishTime = taskUserJsonObj.getString("finish_time");
			item.setFinishTime(finishTime);
		}
		if (taskUserJsonObj.has("correct")) {
			int correcter = taskUserJsonObj.getInt("correct");
			item.setCorrect(correcter);
		}
		if (taskUserJsonObj.has("error")) {
			int error = taskUserJsonObj.getInt("error");
			item.setError(error);
		}
		if (taskUserJsonObj.has("partial_error")) {
			int partialError = taskUserJsonObj.getInt("partial_error");
			item.setPartialError(partialError);
		}
		if (taskUserJsonObj.has("unmarked")) {
			int unmarked = taskUserJsonObj.getInt("unmarked");
			item.setUnmarked(unmarked);
		}
		int status = taskUserJsonObj.getInt("status");
		item.setStatus(status);

		if (taskUserJsonObj.has("score")) {
			double score = taskUserJsonObj.getDouble("score");
			item.setScore(score);
		}
		if (taskUserJsonObj.has("real_score")) {
			double realScore = taskUserJsonObj.getDouble("real_score");
			item.setRealScore(realScore);
		}
		JSONObject taskJsonObject = jsonObj.getJSONObject("test_task");
		if (taskJsonObject.has("avg_score")) {
			double avgScore = taskJsonObject.getDouble("avg_score");
			item.setAvgScore(avgScore);
		}
		if (taskJsonObject.has("avg_real_score")) {
			double avgRealScore = taskJsonObject.getDouble("avg_real_score");
			item.setAvgRealScore(avgRealScore);
		}
		if (taskJsonObject.has("submit_rate")) {
			double submitRate = taskJsonObject.getDouble("submit_rate");
			item.setSubmitRate(submitRate);
		}
		
		//generate TestTaskUserItem JsonObject
		JSONArray testTaskUserItems = jsonObj.getJSONArray("test_task_user_item_progress");
		JSONArray testTaskItems = jsonObj.getJSONArray("test_task_item_progress");
		
		List<TestItemReport> testTaskUserItemReport = new ArrayList<TestItemReport>();
		List<TestItemReport> testTaskItemReport = new ArrayList<TestItemReport>();
		
		if (jsonObj.has("test_task_user_item_progress") && jsonObj.has("test_task_item_progress") ) {
			int testTaskItemsSize = testTaskItems.length();
			int testTaskSize = testTaskUserItems.length();
			// Only rows present in both arrays are paired. For example, 5 user items and 4 task
			// items give 4 rows in each list, and the fifth user item is ignored.
			int count = testTaskSize < testTaskItemsSize? testTaskSize : testTaskItemsSize;
			// Reset before the loop so a reused report does not keep a media or fail-reason flag
			// from an earlier response.
			item.setIsShowMedia(false); // initialize
			item.setShowFailReasons(false);
			for (int i = 0; i < count; i++) {
				JSONObject testTaskUserItemJsonObject = testTaskUserItems.getJSONObject(i);
				JSONObject testTaskItemJsonObject = testTaskItems.getJSONObject(i);
				TestItemReport testTaskUserItemInfo  = TestItemReport.generateTestItemReportFromJsonObject(testTaskUserItemJsonObject);
				testTaskUserItemReport.add(testTaskUserItemInfo);
				TestItemReport testTaskItemInfo  = TestItemReport.generateTestItemReportFromJsonObject(testTaskItemJsonObject);
				testTaskItemReport.add(testTaskItemInfo);
				// One user item with media or a fail reason is enough to turn the flag on; the
				// flag never turns off again inside the loop.
				if (testTaskUserItemInfo.getMedia().length() > 0) {
					item.setIsShowMedia(true);
				}
				if (testTaskUserItemInfo.getFailReason() != null) {
					item.setShowFailReasons(true);
				}
			}
			
		}
		// Both lists are replaced outright, so any placeholder rows from initReport are discarded
		// rather than merged.
		item.setTestTaskUserItemReport(testTaskUserItemReport);
		item.setTestTaskItemReport(testTaskItemReport);
		item.setIsRequest(true);
		return item;
	}
	
	@Override
	public String getFinishTime() {
		return finishTime;
	}

	@Override
	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	public int getCorrect() {
		return correct;
	}

	public void setCorrect(int correct) {
		this.correct = correct;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	public List<TestItemReport> getTestTaskItemReport() {
		return testTaskItemReport;
	}

	public void setTestTaskItemReport(List<TestItemReport> testTaskItemReport) {
		this.testTaskItemReport = testTaskItemReport;
	}

	public List<TestItemReport> getTestTaskUserItemReport() {
		return testTaskUserItemReport;
	}

	public void setTestTaskUserItemReport(List<TestItemReport> testTaskUserItemReport) {
		this.testTaskUserItemReport = testTaskUserItemReport;
	}

	public boolean isRequest() {
		return isRequest;
	}

	public void setIsRequest(boolean isRequest) {
		this.isRequest = isRequest;
	}

	public int getPartialError() {
		return partialError;
	}

	public void setPartialError(int partialError) {
		this.partialError = partialError;
	}

	public int getUnmarked() {
		return unmarked;
	}

	public void setUnmarked(int unmarked) {
		this.unmarked = unmarked;
	}
	
	public void setShowFailReasons(boolean isShowFailReasons) {
		this.isShowFailReasons = isShowFailReasons;
	}

	public boolean isShowFailReasons() {
		return isShowFailReasons;
	}

	public String getTestTaskUserGid() {
		return testTaskUserGid;
	}

	public void setTestTaskUserGid(String testTaskUserGid) {
		this.testTaskUserGid = testTaskUserGid;
	}

	public boolean isShowMedia() {
		return isShowMedia;
	}

	public void setIsShowMedia(boolean isShowMedia) {
		this.isShowMedia = isShowMedia;
	}
}
