/*
 * Keeps the signed-in user's session in a lazily created process-wide singleton. On first use it
 * loads the user the local database marks as current, and it counts as logged in only when that
 * user has a non-empty token. A login response goes through updateAccount, which parses the user
 * and stores school, term, courses, grades and the user. It also caches the term's start and end
 * as the allowed date range. Most getters fall back to empty objects, empty strings or default
 * dates rather than null. LoginOut clears the persisted flag and cached state, then runs init
 * again.
 */
package com.lormeza.ehelper.singleton;

import android.content.Context;

import com.android.volley.Response;
import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.feedback.UserCenterCallBack;
import com.lormeza.ehelper.model.Grade;
import com.lormeza.ehelper.model.School;
import com.lormeza.ehelper.model.TeacherCourse;
import com.lormeza.ehelper.model.Term;
import com.lormeza.ehelper.model.User;
import com.lormeza.ehelper.network.NetworkService;
import com.lormeza.ehelper.orm.impl.CourseDaoImpl;
import com.lormeza.ehelper.orm.impl.GradeDaoImpl;
import com.lormeza.ehelper.orm.impl.SchoolDaoImpl;
import com.lormeza.ehelper.orm.impl.TermDaoImpl;
import com.lormeza.ehelper.orm.impl.UserDaoImpl;
import com.lormeza.ehelper.util.DateUtil;
import com.lormeza.ehelper.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenter {
	
	private static String TAG = UserCenter.class.getName();
	
	/**
	 * Set to true only at the end of a successful updateAccount and reset by LoginOut; loading a
	 * user from the database leaves it false.
	 */
	private boolean isReLogin = false;
	
	/**
	 * True when init finds a stored current user with a non-empty token, or after updateAccount
	 * completes; false after LoginOut unless init finds another such user.
	 */
	private boolean isLogin = false;
	
	private UserCenterCallBack callBack;
	
	private User user = null;
	
	private String serverTime;
	
	private Context context;
	
	/**
	 * Start and end of the user's term, or null until parsed; getMinDate and getMaxDate fill in
	 * defaults on first read.
	 */
	private Date minDate;
	
	private Date maxDate;

	/**
	 * Only one listener is held; a new call to the setter replaces the previous one.
	 */
	private ExplorationGradeCallBack explorationGradeCallBack;
	
	public boolean isReLogin() {
		return isReLogin;
	}

	private UserCenter() {
		init();
	}
	
	private void init() {
		serverTime = null;
		
		minDate = null;
		
		maxDate = null;
		
		context = EHelperApplication.getAppContext();
		
		initUserInfo();
	}
	
	/**
	 * The holder class is initialised by the JVM on the first getInstance call, so the constructor
	 * and its database read run once, lazily and without explicit locking.
	 */
	private static class SingletonHolder {
		private static UserCenter instance = new UserCenter();
	}
	
	public static UserCenter getInstance() {
		return SingletonHolder.instance;
	}

	public void setExplorationGradeCallBack(ExplorationGradeCallBack explorationGradeCallBack) {
		this.explorationGradeCallBack = explorationGradeCallBack;
	}
	
	public boolean isLogin() {
		return this.isLogin;
	}
	
	private void initUserInfo() {
		this.user = UserDaoImpl.getInstance(context).getCurrentLogin();
		if(user!= null && (!StringUtil.isEmpty(user.getToken()))){
			this.isLogin = true;
			if(user.getTerm() != null){
				// A parse failure is only logged, so the dates stay null and the getters' defaults
				// apply.
				try {
					minDate = DateUtil.getStartGregorianTime(user.getTerm().getStartTime());
					maxDate = DateUtil.getEndGregorianTime(user.getTerm().getEndTime());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else{
			this.isLogin = false;
		}
	}
	
	@SuppressWarnings("unused")
	private void initTerm(String token,String schoolGID,Response.Listener<JSONObject> success,Response.Listener<JSONObject> error,boolean isHideToast) {
		JSONObject obj = new JSONObject();
		try {
	        obj.put("access_token", token);
	        obj.put("school_gid", schoolGID);
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
		NetworkService.term(TAG, obj, success, error,isHideToast);
	}
	
	@SuppressWarnings("unused")
	private void searchTerm(String token,String schoolGID,String termGID,Response.Listener<JSONObject> success,Response.Listener<JSONObject> error,boolean isHideToast) {
		JSONObject obj = new JSONObject();
		try {
	        obj.put("access_token", token);
	        obj.put("school_gid", schoolGID);
	        obj.put("base_term", termGID);
	        String search_n = "-60";// 从当前学期向前推算60个学期
	        for(int i=-59;i<=0;i++){
	        	search_n += StringUtil.fromCharCode28() + i;
	        }
	        obj.put("search_n",search_n);
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
		NetworkService.searchTerm(TAG, obj, success, error,isHideToast);
	}
	
	@SuppressWarnings("unused")
	private void initCourseClass(String token,String termGID,Response.Listener<JSONObject> success,Response.Listener<JSONObject> error,boolean isHideToast) {
		JSONObject obj = new JSONObject();
		try {
	        obj.put("access_token", token);
	        obj.put("term_gid", termGID);
	    } catch (JSONException e) {
	        e.printStackTrace();
	    }
		NetworkService.courses(TAG, obj, success, error,isHideToast);
	}
	
	/**
	 * 解析账户信息并保存学校、学期、课程、年级和用户
	 */
	public User updateAccount(JSONObject obj) {
		if(obj !=  null){
			try {
				// The cached user is replaced before anything is saved; if parsing throws, the
				// previous user stays cached and the flags are not set.
				this.user = User.generateUserFromJSONObject(obj);
				if(this.user != null){
					// Only when getOpen() returns 0 are the school, term and courses saved and the
					// date range refreshed; grades and the user record are saved in either case.
					if(this.user.getOpen() == 0){
						School school = user.getSchool();
						Term term = user.getTerm();
						List<TeacherCourse> courses = user.getCourses();
						
						SchoolDaoImpl.getInstance(context).createOrUpdate(school);
						
						minDate = DateUtil.getStartGregorianTime(term.getStartTime());
						maxDate = DateUtil.getEndGregorianTime(term.getEndTime());
						
						TermDaoImpl.getInstance(context).createOrUpdate(term);
						
						UserDaoImpl.getInstance(context).createOrUpdate(user);
						
						// Stored courses for this user are replaced only when the response has at
						// least one; they are deleted by user id and then each new course is
						// linked to the user. An empty list keeps the old courses.
						if(courses.size() > 0){
							CourseDaoImpl.getInstance(context).deleteByUserId(user.getId());
							for (TeacherCourse course : courses) {
								course.setUser(this.user);
							}
							CourseDaoImpl.getInstance(context).createOrUpdateList(courses);
						}
					}
					
					List<Grade> grades = Grade.generateGradesFromJSONObject(obj);
					
					// The whole grade table is emptied and refilled from this response, so it
					// holds only the grades of the latest login.
					GradeDaoImpl.getInstance(context).deleteAll();
					
					GradeDaoImpl.getInstance(context).createOrUpdateList(grades);
					
					// The user's grade is looked up among the just-stored grades by its GID; an
					// empty GID leaves the parsed grade untouched.
					String gradeGID = user.getGradeGID();
					if(!StringUtil.isEmpty(gradeGID)){
						Grade grade = GradeDaoImpl.getInstance(context).getByGID(gradeGID);
						user.setGrade(grade);
					}
					
					// Saved a second time so the current-login flag and the resolved grade reach
					// the database; initUserInfo relies on that flag on the next start.
					user.setIsCurrentLogin(true);
					UserDaoImpl.getInstance(context).createOrUpdate(user);
					this.isLogin = true;
					this.isReLogin = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Never returns null; a failed or null parse yields a blank User while the cached user
		// stays null.
		return user == null?new User():user;
	}
	
	public void updateUserGrade(Grade grade){
		// Null grades and calls made with no user are ignored.
		if(this.user != null && grade != null){
			this.user.setGrade(grade);
			UserDaoImpl.getInstance(context).update(user);
		}
	}
	
	@Deprecated
	public Term updateTerm(JSONObject obj){
		Term term = null;
		if(obj != null){
			try {
				term = Term.generateFromJSONObject(obj);
				
				minDate = DateUtil.getStartGregorianTime(term.getStartTime());
				maxDate = DateUtil.getEndGregorianTime(term.getEndTime());
				
				if(term != null && this.user != null){
					TermDaoImpl.getInstance(context).createOrUpdate(term);
					this.user.setTerm(term);
					UserDaoImpl.getInstance(context).update(user);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(term == null){
			term = new Term();
		}
		return term;
	}
	
	/**
	 * 解析后台返回的课程
	 */
	@Deprecated
	public List<TeacherCourse> updateCourse(JSONObject obj){
		List<TeacherCourse> courses = null;
		if(obj != null){
			try {
				courses = TeacherCourse.generateCoursesFromJSONObject(obj);
				if(courses != null && this.user != null){
					for (TeacherCourse course : courses) {
						course.setUser(this.user);
					}
					CourseDaoImpl.getInstance(context).createOrUpdateList(courses);
					this.user.setCourses(courses);
					UserDaoImpl.getInstance(context).update(user);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if(courses == null){
			courses = new ArrayList<TeacherCourse> ();
		}
		return courses;
	}



	
	public void updateUser(JSONObject userObj){
		if(this.user != null){
			try {
				User.updateUserFromJSONObject(this.user, userObj);
				UserDaoImpl.getInstance(context).update(this.user);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	public User getUser(){
		return this.user == null?new User():this.user;
	}
	
	public Term getTerm(){
		Term term = null;
		if(this.user != null && this.user.getTerm()!= null){
			term = this.user.getTerm();
		}
		return  term == null?new Term():term;
	}
	
	public List<TeacherCourse> getCourses(){
		List<TeacherCourse> list = null;
		if(this.user != null && this.user.getCourses() != null){
			list = this.user.getCourses();
		}
		return list == null?new ArrayList<TeacherCourse>():list;
	}
	
	public String getUserGID(){
		return this.user != null && this.user.getGID() != null?this.user.getGID():"";
	}
	
	/**
	 * With no user or token, a 32-character string of '1' characters is returned instead, so
	 * callers always get a non-null token.
	 */
	public String getToken(){
		String token = "";
		if(this.user != null && this.user.getToken() != null){
			token = this.user.getToken();
		}else{
			char[] chars = new char[32];
			Arrays.fill(chars, '1');
			token = new String(chars);
		}
		return token;
	}
	
	/**
	 * 获取初始学期开始时间,默认1970年
	 */
	public Date getMinDate(){
		// GregorianCalendar months are zero-based, so (1970, 0, 1) is 1 January 1970 in local
		// time; the result is cached until LoginOut or a new term sets it.
		if(minDate == null){
			GregorianCalendar gc = new GregorianCalendar(1970,0,1);
			minDate = gc.getTime();
		}
		return minDate;
	}
	
	/**
	 * 获取最后学期的结束时间,默认当前时间
	 */
	public Date getMaxDate(){
		// The first read without a term fixes the current time here, and later calls return that
		// same instant.
		if(maxDate == null){
			maxDate = new Date();
		}
		return maxDate;
	}
	
	public String getSchoolGID(){
		String schoolGID = "";
		if(this.user != null){
			School school = this.user.getSchool();
			if(school != null){
				schoolGID = school.getGID();
			}
		}
		// The school may exist with a null GID, so null is normalised to an empty string;
		// getSchoolName does the same for names.
		if(schoolGID == null){
			schoolGID = "";
		}
		return schoolGID;
	}
	
	public String getSchoolName(){
		String schoolName = "";
		if(this.user != null){
			School school = this.user.getSchool();
			if(school != null){
				schoolName = school.getName();
			}
		}
		if(schoolName == null){
			schoolName = "";
		}
		return schoolName;
	}
	
	@Deprecated
	public String getServerTime(){
		return this.serverTime;
	}
	
	public void setServerTime(String serverTime){
		this.serverTime = serverTime;
	}
	
	/**
	 * The first value is kept as is, even null. After that a new value replaces the stored one
	 * only when it is non-null and DateUtil.compareTime(currentTime, serverTime) returns true.
	 */
	public void updateServerTime(String currentTime){
		if(this.serverTime == null){
			this.serverTime = currentTime;
		}else{
			if(currentTime != null && DateUtil.compareTime(currentTime, this.serverTime)){
				this.serverTime = currentTime;
			}
		}
	}
	
	public void LoginOut() {
		// The current-login flag is persisted as false before the reference is dropped, since init
		// below reloads the user from the database.
		if(this.user != null){
			this.user.setIsCurrentLogin(false);
			UserDaoImpl.getInstance(context).update(this.user);
		}
		
		this.isReLogin = false;
		this.isLogin = false;
		this.user = null;
		this.callBack = null;
		this.serverTime = null;
		minDate = null;
		maxDate = null;
		
		// init reloads whichever user the DAO still reports as current; screen state is cleared
		// afterwards.
		init();
		ScreenCenter.getInstance().clear();
	}
	
	/**
	 * Does nothing when no listener is registered.
	 */
	public void updateExplorationGrade(){
		if(explorationGradeCallBack != null){
			explorationGradeCallBack.onExplorationGradeCallBack();
		}
	}
	/**
	 * 更新探索基地的年级
	 */
	public interface ExplorationGradeCallBack {

		public void onExplorationGradeCallBack();

	}
}
