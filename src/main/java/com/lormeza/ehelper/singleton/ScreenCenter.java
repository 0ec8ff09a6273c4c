/*
 * Holds one process-wide set of screening filters, shared through getInstance: test task type,
 * submit statuses, course GID, date range and sort order. Unset filters fall back lazily. A null
 * or "-1" course GID means every course of the current user, and null dates are filled from
 * UserCenter's minimum and maximum dates on first read. Callers change fields with the setters,
 * then call screen to notify the ScreenCallBack, or updateScreenData to push the course and date
 * values to their listeners. clear restores the defaults that isDefault checks against.
 */
package com.lormeza.ehelper.singleton;

import android.util.Log;

import com.lormeza.ehelper.model.SubmitStatus;
import com.lormeza.ehelper.model.TeacherCourse;
import com.lormeza.ehelper.model.TestTaskType;
import com.lormeza.ehelper.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ScreenCenter {
    private TestTaskType.TYPE testTaskType;
    /**
     * Starts null but is filled by init in the constructor; the getters still rebuild it lazily if
     * it is null.
     */
    private List<SubmitStatus> submitStatusList = null;
    /**
     * The value "-1" means no single course is chosen; getCourseGID then expands it to all
     * courses.
     */
    private String courseGID = null;
    private Date startDate;
    private Date endDate;
    private SortBy sortBy = SortBy.SORT_BY_START_TIME;
    /**
     * Each callback field holds one listener; setting another replaces the previous one, and null
     * listeners are skipped when notifying.
     */
    private ScreenCallBack callBack;
    private CourseUpdateCallBack courseUpdateCallBack;
    private DeadlineUpdateCallBack deadlineUpdateCallBack;

    public void setCallBack(ScreenCallBack callBack) {
        this.callBack = callBack;
    }

    public void setCourseUpdateCallBack(CourseUpdateCallBack courseUpdateCallBack) {
        this.courseUpdateCallBack = courseUpdateCallBack;
    }

    public void setDeadlineUpdateCallBack(DeadlineUpdateCallBack deadlineUpdateCallBack) {
        this.deadlineUpdateCallBack = deadlineUpdateCallBack;
    }

    public interface ScreenCallBack {
        public void onScreenCallBack();
    }


    public interface CourseUpdateCallBack{
        public void onCourseUpdate(String courseGID);
    }

    public interface DeadlineUpdateCallBack{
        public void onDeadlineUpdate(Date startDate, Date endDate);
    }

    public enum SortBy {
        SORT_BY_START_TIME,

        SORT_BY_DEADLINE
    }

    /**
     * Holder class: the JVM creates the instance when getInstance first touches this class, so
     * creation is lazy and happens once.
     */
    private static class SingletonHolder {
        private static ScreenCenter instance = new ScreenCenter();
    }

    private ScreenCenter() {
        init();
    }

    /**
     * Shared by the constructor and clear. A fresh submit-status list replaces the old one, so a
     * list obtained earlier from getSubmitStatusList is no longer the one held.
     */
    private void init() {
        submitStatusList = SubmitStatus.initSubmitStatusList();
        sortBy = SortBy.SORT_BY_START_TIME;
        courseGID = "-1";
        startDate = null;
        endDate = null;
        testTaskType = null;
    }

    public static ScreenCenter getInstance() {
        return SingletonHolder.instance;
    }

    public String getSubmitStatus() {
        if (submitStatusList == null) {
            submitStatusList = SubmitStatus.initSubmitStatusList();
        }
        return SubmitStatus.getSubmitStatus(submitStatusList);
    }

    public List<SubmitStatus> getSubmitStatusList() {
        if (submitStatusList == null) {
            submitStatusList = SubmitStatus.initSubmitStatusList();
        }
        return submitStatusList;
    }

    public void setSubmitStatusList(List<SubmitStatus> submitStatusList) {
        // A copy is taken first, so the list from getSubmitStatusList can be passed back.
        List<SubmitStatus> statuses = new ArrayList<SubmitStatus>(submitStatusList);
        // Contents are replaced in place rather than the field being reassigned, so lists already
        // handed out by getSubmitStatusList see the change.
        this.submitStatusList.clear();
        this.submitStatusList.addAll(statuses);
    }

    public SortBy getSortBy(){
        return sortBy;
    }

    public TestTaskType.TYPE getTestTaskType() {
        return testTaskType;
    }

    public void setTestTaskType(TestTaskType.TYPE type) {
        this.testTaskType = type;
    }

    /**
     * Returns the chosen course GID, or, when it is null or "-1", the joined GIDs of all user
     * courses from getAllCourseGID; both values are logged.
     */
    public String getCourseGID() {
        String tempCourseGID;
        Log.d("ScreenCenter","courseGID = " + courseGID);
        if (courseGID != null && !"-1".equals(courseGID)) {
            tempCourseGID = courseGID;
        }else {
            tempCourseGID = getAllCourseGID();
        }
        Log.d("ScreenCenter","return CourseGID = " + tempCourseGID);
        return tempCourseGID;
    }

    public void setStartDate(Date startDate){
        this.startDate = startDate;
    }

    /**
     * Null means no lower bound was chosen; the first read stores UserCenter's minimum date in the
     * field, and setStartDate(null) resets it until the next read.
     */
    public Date getStartDate(){
        if(startDate == null){
            startDate = UserCenter.getInstance().getMinDate();
        }
        return startDate;
    }

    public void setEndDate(Date endDate){
        this.endDate = endDate;
    }

    public Date getEndDate(){
        if(endDate == null){
            endDate = UserCenter.getInstance().getMaxDate();
        }
        return endDate;
    }

    public void setCoursesGID(String courseGID) {
        this.courseGID = courseGID;
    }

    public void setSortBy(SortBy sortBy) {
        this.sortBy = sortBy;
    }

    public void screen() {
        if (callBack != null) {
            callBack.onScreenCallBack();
        }
    }

    /**
     * Passes the raw fields, not the getters, so the dates are null here unless they were set or
     * already read through getStartDate and getEndDate.
     */
    public void updateScreenData(){
        if(courseUpdateCallBack != null){
            courseUpdateCallBack.onCourseUpdate(courseGID);
        }

        if(deadlineUpdateCallBack != null){
            deadlineUpdateCallBack.onDeadlineUpdate(startDate,endDate);
        }
    }

    /**
     * Puts the StringUtil.fromCharCode28 separator between GIDs and none at the end, e.g. courses
     * a, b, c give a+sep+b+sep+c; no courses give an empty string.
     */
    public String getAllCourseGID() {
        String courseGID = "";
        List<TeacherCourse> courses = UserCenter.getInstance().getCourses();
        int size = courses != null ? courses.size() : 0;
        for (int i = 0; i < size; i++) {
            courseGID += courses.get(i).getGID();
            if (i != size - 1) {
                courseGID += StringUtil.fromCharCode28();
            }
        }
        return courseGID;
    }

    /**
     * True only when no type is chosen, every submit status is selected, no single course is
     * chosen and the date range equals UserCenter's full range. Reading the dates through the
     * getters fills null dates, so a range that was never set counts as default.
     */
    public boolean isDefault() {
        boolean defaultTestTaskType = testTaskType == null;
        boolean defaultSubmitStatus = true;
        for (int i = 0; i < submitStatusList.size(); i++) {
            SubmitStatus submitStatus = submitStatusList.get(i);
            if (!submitStatus.isSelected()) {
                defaultSubmitStatus = false;
                break;
            }
        }
        boolean defaultCourseGID = courseGID == null || courseGID.equals("-1");
        boolean defaultDeadline = getStartDate().compareTo(UserCenter.getInstance().getMinDate())==0 && getEndDate().compareTo(UserCenter.getInstance().getMaxDate())==0;
        return defaultTestTaskType && defaultSubmitStatus && defaultCourseGID && defaultDeadline;
    }

    public void clear() {
        init();
    }
}
