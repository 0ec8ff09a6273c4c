/*
 * Shows the splash screen, seeds test task types from resource arrays into the database, moves
 * login, term, course and version data from key-value storage into database rows, and 2000 ms
 * after creation opens the main or login screen by login state. Back is swallowed meanwhile, and
 * JPush is told of each resume and pause.
 */
package com.lormeza.ehelper.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.login.LoginActivity;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.model.AppInfo;
import com.lormeza.ehelper.model.School;
import com.lormeza.ehelper.model.TeacherCourse;
import com.lormeza.ehelper.model.Term;
import com.lormeza.ehelper.model.TestTaskType;
import com.lormeza.ehelper.model.User;
import com.lormeza.ehelper.orm.impl.AppInfoDaoImpl;
import com.lormeza.ehelper.orm.impl.CourseDaoImpl;
import com.lormeza.ehelper.orm.impl.SchoolDaoImpl;
import com.lormeza.ehelper.orm.impl.TermDaoImpl;
import com.lormeza.ehelper.orm.impl.TestTaskTypeDaoImpl;
import com.lormeza.ehelper.orm.impl.UserDaoImpl;
import com.lormeza.ehelper.singleton.UserCenter;
import com.lormeza.ehelper.util.ActivityUtil;
import com.lormeza.ehelper.util.DateUtil;
import com.lormeza.ehelper.util.DeviceUtil;
import com.lormeza.ehelper.util.StorageUtil;
import com.lormeza.ehelper.util.StringUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/*
 * 启动页
 */
public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		initView();
		initData();
		// MSG_SPLASH is posted after 2000 ms. handlerCallBack then chooses login or main.
		myHandler.sendEmptyMessageDelayed(MyHandler.MSG_SPLASH, 2000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming back keeps the user on the splash until the delayed message fires.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onResume() {
		super.onResume();
		JPushInterface.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	private void initView() {
		SimpleDraweeView frescoTitle = (SimpleDraweeView) findViewById(R.id.fresco_title);
		DeviceSizeUtil.getInstance().setWidthHeight(Scale.HSPMW,
				Scale.SpalshTitleH + Scale.SpalshTitlePT, frescoTitle);
		DeviceSizeUtil.getInstance().setPadding(0, Scale.SpalshTitlePT, 0, 0, frescoTitle);
		TextView tvCompany = (TextView) findViewById(R.id.tv_company);
		DeviceSizeUtil.getInstance().setMargins(0, 0, 0, Scale.CompanyMB, tvCompany);
		DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize40, tvCompany);
	}

	/**
	 * Each category has a parallel pair of arrays: GIDs and names matched by index.
	 */
	private void initData() {
		Resources res = getResources();
		String[] homeworkGID = res.getStringArray(R.array.test_task_type_gid_homework);
		String[] homeworkName = res.getStringArray(R.array.test_task_type_name_homework);
		createData(homeworkGID, homeworkName, TestTaskType.TYPE.HOMEWORK);
		
		String[] testGID = res.getStringArray(R.array.test_task_type_gid_test);
		String[] testName = res.getStringArray(R.array.test_task_type_name_test);
		createData(testGID, testName, TestTaskType.TYPE.TEST);
		
		String[] correctionGID = res.getStringArray(R.array.test_task_type_gid_correction);
		String[] correctionName = res.getStringArray(R.array.test_task_type_name_correction);
		createData(correctionGID, correctionName, TestTaskType.TYPE.CORRECTION);
		copyShare();		
	}
	
	/**
	 * The loop runs over arrGID, so arrName must be at least as long or an
	 * ArrayIndexOutOfBoundsException is thrown. The list is written through createOrUpdateList on
	 * every launch.
	 */
	private void createData(String[] arrGID, String[] arrName, TestTaskType.TYPE type) {
		List<TestTaskType> types = new ArrayList<TestTaskType>();
		for (int i = 0; i < arrGID.length; ++i) {
			TestTaskType testTaskType = new TestTaskType(arrGID[i], arrName[i], type);
			types.add(testTaskType);
		}
        TestTaskTypeDaoImpl
        .getInstance(this)
        .createOrUpdateList(types);
	}

	@Override
	protected void handlerCallBack(int what) {
		// Only MSG_SPLASH triggers navigation; other messages only reach the base class.
		super.handlerCallBack(what);
		switch (what) {
		case MyHandler.MSG_SPLASH:
			//跳转判断
			toNextActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * Activty跳转
	 */
	public void toNextActivity() {
		// Logged in goes to MainActivity, otherwise to LoginActivity, both with a fade.
		if (UserCenter.getInstance().isLogin()) {
			ActivityUtil.fadeInActivity(this, MainActivity.class);
		} else {
			ActivityUtil.fadeInActivity(this, LoginActivity.class);
		}
	}
	

	/**
	 * Runs only while the hasLogin flag is set; the flag is removed after the block even if
	 * parsing throws, and any exception ends the remaining account, term and course steps.
	 */
	private void copyShare() {
		boolean hasLogin = StorageUtil.getBoolean(this, "", "hasLogin", false);
		if (hasLogin) {
			String accountStr = StorageUtil.getString(this, "", "account", null);
			if (!StringUtil.isEmpty(accountStr)) {
				try {
					User user = User.generateUserFromJSONObject(new JSONObject(accountStr));
					// Open mode 0 makes MainActivity build the four-page layout with homework for
					// a moved user.
					user.setOpen(0);
					School school = user.getSchool();
					SchoolDaoImpl
					.getInstance(this)
					.createOrUpdate(school);
					String lastTermStr = StorageUtil.getString(this, "", "lastterm", null);
					if (!StringUtil.isEmpty(lastTermStr)) {
						List<Term> lastTerm = Term.generateTermsFromJSONObject(
								new JSONObject(lastTermStr));
						if (lastTerm != null && lastTerm.size() > 0) {
							// minDateStr starts as the first term's begin date and is replaced
							// whenever DateUtil.compareTime(current, candidate) returns true; the
							// result becomes the saved term's start time.
							String minDateStr = null;
							for (Term term : lastTerm) {
								String beginDate = term.getBegin_date();
								if (minDateStr == null ||
										DateUtil.compareTime(minDateStr, beginDate)) {
									minDateStr = beginDate;
								}
							}
							String termStr = StorageUtil.getString(this, "", "term", null);
							if (!StringUtil.isEmpty(termStr)) {
								Term term = Term.generateFromJSONObject(
										new JSONObject(termStr));
								if (term != null) {
									String endTime = term.getEnd_date();
									term.setEndTime(endTime);
									term.setStartTime(minDateStr);
									TermDaoImpl
									.getInstance(this)
									.createOrUpdate(term);
									user.setTerm(term);
									// Each key is removed only once its object has a non-empty
									// GID.
									if (!StringUtil.isEmpty(term.getGID()))
										StorageUtil.remove(this, "", "term");
								}
							}
							// lastterm is removed whenever it held a non-empty list, whether or
							// not a term was saved.
							StorageUtil.remove(this, "", "lastterm");
						}
					}
					String coursesStr = StorageUtil.getString(this, "", "course", null);
					if (!StringUtil.isEmpty(coursesStr)) {
						List<TeacherCourse> courses = TeacherCourse
								.generateCoursesFromJSONObject(new JSONObject(coursesStr));
						if (courses != null && courses.size() > 0) {
							// The user row is saved first: a course is saved only under a user id.
							UserDaoImpl.getInstance(this).createOrUpdate(user);
							for (TeacherCourse course : courses) {
								course.setUser(user);
							}
							CourseDaoImpl
							.getInstance(this)
							.createOrUpdateList(courses);
							user.setCourses(courses);
							StorageUtil.remove(this, "", "course");
						}
					}
					// The user is saved again here, now marked current, with any term and courses
					// attached.
					user.setIsCurrentLogin(true);
					UserDaoImpl
					.getInstance(this)
					.createOrUpdate(user);
					if (!StringUtil.isEmpty(user.getGID()))
						StorageUtil.remove(this, "", "account");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			StorageUtil.remove(this, "", "hasLogin");
		}
		AppInfo appInfo = AppInfoDaoImpl
		.getInstance(SplashActivity.this)
		.getAppInfo();
		// A missing AppInfo row is created with defaults; an existing one gets its current version
		// name refreshed only when it differs from the app's.
		if (appInfo == null) {
			appInfo = new AppInfo();
			AppInfoDaoImpl
			.getInstance(SplashActivity.this)
			.create(appInfo);	
		} else {
			String appVersion = DeviceUtil.getAppVersion();
			if (!appVersion.equals(appInfo.getCurrentVersionName())) {
				appInfo.setCurrentVersionName(appVersion);
				AppInfoDaoImpl
				.getInstance(SplashActivity.this)
				.update(appInfo);	
			}
		}
		
		String newVersion = StorageUtil.getString(this, "", "new_version", "");
		// The stored new version and ignore flag move into AppInfo, which is non-null here, and
		// both keys are then removed.
		if (!StringUtil.isEmpty(newVersion)) {
			appInfo.setNewVersionName(newVersion);
			boolean versionIgnore = StorageUtil.getBoolean(this, "", "version_ignore", false);
			appInfo.setIsVersionIgnore(versionIgnore);
			AppInfoDaoImpl
			.getInstance(SplashActivity.this)
			.update(appInfo);
			StorageUtil.remove(this, "", "new_version");
			StorageUtil.remove(this, "", "version_ignore");
		}
	}

}
