/*
 * Builds homework list entries from a server JSON record that pairs the user's own submission
 * object "test_task_user" with the shared assignment object "test_task", plus an optional
 * "test_task_course_class" object. generateLeftFragmentTestTaskFromJsonObject only parses, filling
 * fields inherited from Information and the fields declared here. generateLeftFragmentTestTask
 * wraps it with two side steps: it pushes the parsed server time to UserCenter and resolves the
 * type GID to a TestTaskType through TestTaskCenter. Callers of the raw parser must do both steps
 * themselves, or the server time is never published and testTaskType stays null.
 */
package com.lormeza.ehelper.model;

import com.lormeza.ehelper.singleton.TestTaskCenter;
import com.lormeza.ehelper.singleton.UserCenter;
import com.lormeza.ehelper.util.DateUtil;
import com.lormeza.ehelper.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LeftFragmentTestTask extends Information {
	private static final long serialVersionUID = 2760721423402866768L;
	private String testTaskGID;
	private String testPaperGID;
	private String courseName;
	/**
	 * The user's scores, copied from test_task_user; each keeps the default 0.0 when its key is
	 * absent, so a real 0 cannot be told apart from a missing score.
	 */
	private double score;
	private double realScore;
	private double starScore;
	/**
	 * Class-wide averages from test_task; the same rule applies, with 0.0 when a key is absent.
	 */
	private double avgScore;
	private double avgRealScore;
	private double avgStarScore;
	/**
	 * Filled only by generateLeftFragmentTestTask, from typeGID; null after the raw parser alone.
	 */
	private TestTaskType testTaskType;
	/**
	 * Status of the user's own submission (test_task_user.status), separate from ttStatus and
	 * ttccStatus.
	 */
	private int status;
	private String typeGID;
	/**
	 * After parsing this is the raw has_score string, or the empty string when the key is absent,
	 * never null.
	 */
	private String hasScore;
	/**
	 * Set to 0.0 when submit_rate is absent.
	 */
	private double submitRate;
	/**
	 * Set to 0 when force_upload_answer_pictures is absent.
	 */
	private int forceUploadAnswerPictures;
	private int ttccStatus; // test_task_course_class 里面的status
	private int ttStatus; //test_task 里面的status
	private int correctType; //是否评分的标志
	
	/**
	 * The whole test_paper object kept as JSON text so it can be parsed again later; null when
	 * test_task has no test_paper.
	 */
	private String testPaper;
	private String currentTime; //服务器当前时间
	private String finishTime; //完成时间
	
	public String getCourseName() {
		return courseName;
	}
	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}
	
	public String getTestTaskGID() {
		return testTaskGID;
	}
	public void setTestTaskGID(String testTaskGid) {
		this.testTaskGID = testTaskGid;
	}
	public double getScore() {
		return score;
	}
	public void setScore(double score) {
		this.score = score;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getTestPaperGID() {
		return testPaperGID;
	}
	public void setTestPaperGID(String testPaperGID) {
		this.testPaperGID = testPaperGID;
	}
	public String getTypeGID() {
		return typeGID;
	}
	public void setTypeGID(String typeGID) {
		this.typeGID = typeGID;
	}
	public String getHasScore() {
		return hasScore;
	}
	public void setHasScore(String hasScore) {
		this.hasScore = hasScore;
	}
	public double getSubmitRate() {
		return submitRate;
	}
	public void setSubmitRate(double submitRate) {
		this.submitRate = submitRate;
	}
	public int getForceUploadAnswerPictures() {
		return forceUploadAnswerPictures;
	}
	public void setForceUploadAnswerPictures(int forceUploadAnswerPictures) {
		this.forceUploadAnswerPictures = forceUploadAnswerPictures;
	}
	public double getStarScore() {
		return starScore;
	}
	public void setStarScore(double starScore) {
		this.starScore = starScore;
	}
	public double getAvgStarScore() {
		return avgStarScore;
	}
	public void setAvgStarScore(double avgStarScore) {
		this.avgStarScore = avgStarScore;
	}
	
	/**
	 * Parses obj, then, if currentTime is not empty, updates the shared server clock in
	 * UserCenter, and, if typeGID is not empty, looks up the matching type in TestTaskCenter. The
	 * return type is Information so the result can go straight into lists of the base type.
	 */
	public static Information generateLeftFragmentTestTask(JSONObject obj) throws JSONException {
		LeftFragmentTestTask leftFragmentTestTask = generateLeftFragmentTestTaskFromJsonObject(obj);
		//服务器时间
		String currentTime = leftFragmentTestTask.getCurrentTime();
		//类别
		String typeGID = leftFragmentTestTask.getTypeGID();
		if(!StringUtil.isEmpty(currentTime)){
			UserCenter.getInstance().updateServerTime(currentTime);
		}
		if(!StringUtil.isEmpty(typeGID)){
			leftFragmentTestTask.setTestTaskType(TestTaskCenter.getInstance().getTypeByGID(typeGID));
		}
		
		return leftFragmentTestTask;
	}
	
	/**
	 * 生成作业，该作业的服务器当前时间和作业类型都没有设置，需要在外面设置一下。
	 */
	public static LeftFragmentTestTask generateLeftFragmentTestTaskFromJsonObject(JSONObject obj)
			throws JSONException {
		// Every entry built here gets the HOMEWORK type.
		LeftFragmentTestTask item = new LeftFragmentTestTask();
		item.setType(Information.Type.HOMEWORK);
		
		// test_task_user is required, and getJSONObject throws JSONException when it is missing;
		// so do the plain get calls below on required keys (GID, status, name, deadline,
		// start_time and others).
		JSONObject testTaskUser = obj.getJSONObject("test_task_user");
		String testTaskUserGID = testTaskUser.getString("GID");
		// The Information GID is the GID of the user's record, not of the task; the task GID goes
		// into testTaskGID further down.
		item.setGID(testTaskUserGID);
		int status = testTaskUser.getInt("status");
		item.setStatus(status);
		if(testTaskUser.has("finish_time")){
			String finishTime = testTaskUser.getString("finish_time");
			item.setFinishTime(finishTime);
		}
		if (testTaskUser.has("score")) {
			double score = testTaskUser.getDouble("score");
			item.setScore(score);
		}
		
		if (testTaskUser.has("real_score")) {
			double realScore = testTaskUser.getDouble("real_score");
			item.setRealScore(realScore);
		}
		
		if (testTaskUser.has("star_score")) {
			double starScore = testTaskUser.getDouble("star_score");
			item.setStarScore(starScore);
		}
		
		JSONObject testTask = obj.getJSONObject("test_task");
		
		//添加作业类型相关属性。
		//类型
		String typeGID = testTask.getJSONObject("type").getString("GID");
		item.setTypeGID(typeGID);
		//是否上传答案
		int forceUploadAnswerPictures = 0;
		if(testTask.has("force_upload_answer_pictures")){
			forceUploadAnswerPictures = testTask.getInt("force_upload_answer_pictures");
		}
		item.setForceUploadAnswerPictures(forceUploadAnswerPictures);
		//是否有分数
		String hasScore = "";
		if(testTask.has("has_score")){
			hasScore = testTask.getString("has_score");
		}
		item.setHasScore(hasScore);
		//提交率
		double submitRate = 0.0;
		if(testTask.has("submit_rate")){
			submitRate = testTask.getDouble("submit_rate");
		}
		item.setSubmitRate(submitRate);
		//服务器当前时间
		if(testTask.has("current_time")){
			String currentTime = testTask.getString("current_time");
			item.setCurrentTime(currentTime);
		}
		
		String name = testTask.getString("name");
		item.setName(name);
		String testTaskGID = testTask.getString("GID");
		item.setTestTaskGID(testTaskGID);
		String deadline = testTask.getString("deadline");
		// deadline is used both as the displayed time and as the deadline.
		item.setTime(deadline);
		item.setDeadline(deadline);
		// 获取作业状态
		int ttStatus = testTask.getInt("status");
		item.setTtStatus(ttStatus);
		// 获取是否评分的标志
		if(testTask.has("correct_type")){
			int correctType = testTask.getInt("correct_type");
			item.setCorrectType(correctType);
		}
		String start_time = testTask.getString("start_time");
		item.setStart_time(start_time);
		// start_time is kept twice, as the raw string and in the map form that DateUtil produces.
		item.setMapStartTime(DateUtil.dateToMap(start_time));
		
		// Unlike force_upload_answer_pictures, this key is required and has no default.
		int force_upload_answers = testTask.getInt("force_upload_answers");
		item.setForce_upload_answers(force_upload_answers);
		if (testTask.has("avg_score")) {
			double avgScore = testTask.getDouble("avg_score");
			item.setAvgScore(avgScore);
		}
		if (testTask.has("avg_real_score")) {
			double avgRealScore = testTask.getDouble("avg_real_score");
			item.setAvgRealScore(avgRealScore);
		}
		
		if (testTask.has("avg_star_score")) {
			double avgStarScore = testTask.getDouble("avg_star_score");
			item.setAvgStarScore(avgStarScore);
		}
		// The paper GID, course name and total_page are filled only when test_paper exists;
		// without it testPaperGID, courseName and testPaper stay null and ttccStatus stays 0.
		if (testTask.has("test_paper")) {
			JSONObject testPaper = testTask.getJSONObject("test_paper");
			item.setTestPaper(testPaper.toString());
			
			String paperGID = testPaper.getString("GID");
			item.setTestPaperGID(paperGID);
			String courseName = testPaper.getJSONObject("course").getString("name");
			item.setCourseName(courseName);
			int total_page = testPaper.getInt("total_page");
			item.setTotal_page(total_page);
			// test_task_course_class is read from the outer obj, not from test_task, and only when
			// a paper is present.
			if(obj.has("test_task_course_class")){
				JSONObject testTaskCourseClass = obj.getJSONObject("test_task_course_class");
				if(testTaskCourseClass != null){
					int ttccStatus = testTaskCourseClass.getInt("status");
					item.setTtccStatus(ttccStatus);
				}
			}
		}
		
		return item;
	}
	public double getRealScore() {
		return realScore;
	}
	public void setRealScore(double realScore) {
		this.realScore = realScore;
	}
	public double getAvgScore() {
		return avgScore;
	}
	public void setAvgScore(double avgScore) {
		this.avgScore = avgScore;
	}
	public double getAvgRealScore() {
		return avgRealScore;
	}
	public void setAvgRealScore(double avgRealScore) {
		this.avgRealScore = avgRealScore;
	}
	public TestTaskType getTestTaskType() {
		return testTaskType;
	}
	public void setTestTaskType(TestTaskType testTaskType) {
		this.testTaskType = testTaskType;
	}
	public String getFinishTime() {
		return finishTime;
	}
	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}
	public String getTestPaper() {
		return testPaper;
	}
	public void setTestPaper(String testPaper) {
		this.testPaper = testPaper;
	}
	public String getCurrentTime() {
		return currentTime;
	}
	public void setCurrentTime(String currentTime) {
		this.currentTime = currentTime;
	}
	public int getTtStatus() {
		return ttStatus;
	}
	public void setTtStatus(int ttStatus) {
		this.ttStatus = ttStatus;
	}
	public int getTtccStatus() {
		return ttccStatus;
	}
	public void setTtccStatus(int ttccStatus) {
		this.ttccStatus = ttccStatus;
	}
	public int getCorrectType() {
		return correctType;
	}
	public void setCorrectType(int correctType) {
		this.correctType = correctType;
	}
}
