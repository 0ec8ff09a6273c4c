/*
 * Runs the main screen: a fragment pager that cannot be swiped, driven by a custom tab bar, with
 * pages and tabs both chosen from the user's open mode. onCreate builds the pager first, then the
 * tab host, which reads the tab list and pager the pager step left behind. It then either sends a
 * re-login request or goes straight to the post-login setup, and finally points image storage at
 * the current user. The post-login setup sends crash info, checks for a new version, registers the
 * push ID, and may open message details, a first-time password change or mobile binding. Back
 * needs two presses within Constants.ExitResponseTime to finish.
 */
package com.lormeza.ehelper.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Response;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.message.MessageDetailsWebActivity;
import com.lormeza.ehelper.activity.my.ChangeMobileActivity;
import com.lormeza.ehelper.adapter.ViewPagerAdapter;
import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.constants.Constants;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.crashhandler.CrashHandler;
import com.lormeza.ehelper.feedback.PushCallBack;
import com.lormeza.ehelper.fragment.BaseFragment;
import com.lormeza.ehelper.fragment.FragmentExploration;
import com.lormeza.ehelper.fragment.FragmentHomeWork;
import com.lormeza.ehelper.fragment.FragmentMessage;
import com.lormeza.ehelper.fragment.FragmentMy;
import com.lormeza.ehelper.model.AppInfo;
import com.lormeza.ehelper.model.TabInfo;
import com.lormeza.ehelper.network.NetworkService;
import com.lormeza.ehelper.orm.impl.AppInfoDaoImpl;
import com.lormeza.ehelper.singleton.FlagNewCenter;
import com.lormeza.ehelper.singleton.NotificationManager;
import com.lormeza.ehelper.singleton.ScreenCenter;
import com.lormeza.ehelper.singleton.UserCenter;
import com.lormeza.ehelper.singleton.VersionCenter;
import com.lormeza.ehelper.util.ActivityUtil;
import com.lormeza.ehelper.util.DeviceUtil;
import com.lormeza.ehelper.util.DialogUtil;
import com.lormeza.ehelper.util.ImageUtil;
import com.lormeza.ehelper.util.StringUtil;
import com.lormeza.ehelper.util.ToastUtil;
import com.lormeza.ehelper.view.systembar.StatusBarHelper;
import com.lormeza.ehelper.view.tabhost.CusTabHost;
import com.lormeza.ehelper.view.viewpager.CusViewPager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.jjobes.slidedatetimepicker.stringpicker.ShowMaskView;
import com.github.jjobes.slidedatetimepicker.stringpicker.util.SharedPreferenceUtil;
import com.zhy.android.screenscale.DeviceSizeUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener, CusTabHost.OnCusTabChangeListener {
	private static final String TAG = MainActivity.class.getName();
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 puts the first press
	 * far outside the exit window.
	 */
	private long firstKeyCodeBackTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Order matters: initTabHost uses the tabInfoList and viewPager that initViewpager sets.
		initViewpager();
		initTabHost();
		// When UserCenter reports no re-login yet, the network re-login runs and
		// initDataAfterReLogin follows in its response; otherwise the setup runs at once.
		if (!UserCenter.getInstance().isReLogin()) {
			relogin();
		} else {
			initDataAfterReLogin();
		}
		initTestTask();
	}
	private CusTabHost cusTabHost;
	private CusViewPager viewPager;
	private ArrayList<Fragment> fragList;
	private FragmentHomeWork fragmentHomeWork;
	private FragmentExploration fragmentExploration;
	private FragmentMessage fragmentMessage;
	private FragmentMy fragmentMy;
	private ArrayList<TabInfo> tabInfoList;

	/**
	 * Neither writes to outState nor calls super, so nothing is put in the bundle here.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}
	
	/**
	 * Shows the grade overlay only when the tab at position is EXPLORATION and
	 * fragmentExploration.isKuxueSelected() is true; the size check keeps get(position) in range.
	 * The preference defaults to true, so the overlay appears until the first click on it stores
	 * false.
	 */
	private void checkGradeToast(int position) {
		if (tabInfoList != null && tabInfoList.size() > position &&
				tabInfoList.get(position).getTabType() == TabInfo.TAB_TYPE.EXPLORATION &&
				fragmentExploration.isKuxueSelected()) {
			final FrameLayout flGradeToast = (FrameLayout) findViewById(R.id.fl_grade_toast);
			boolean isShowGradeToast = SharedPreferenceUtil.getBoolean(
					EHelperApplication.getAppContext(), SharedPreferenceUtil.STORAGE_SHOW_GRADE_TOAST, true);
			if (isShowGradeToast) {
				flGradeToast.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						v.setVisibility(View.GONE);
						SharedPreferenceUtil.putBoolean(
								EHelperApplication.getAppContext(), SharedPreferenceUtil.STORAGE_SHOW_GRADE_TOAST, false);
					}
				});
				ShowMaskView smvContainer = (ShowMaskView) findViewById(R.id.smv_container);
				// Every edge, the vertical ones included, goes through getWidthByScale, so the
				// mask rectangle scales with screen width alone.
				int left = DeviceSizeUtil.getInstance().getWidthByScale(870);
				int top = DeviceSizeUtil.getInstance().getWidthByScale(19);
				int right = DeviceSizeUtil.getInstance().getWidthByScale(1070);
				int bottom = DeviceSizeUtil.getInstance().getWidthByScale(Scale.TitleBarH - 19);
				smvContainer.setBgColor(R.color.dialog_trans_bg);
				smvContainer.setRect(left, top, right, bottom);
				smvContainer.invalidate();
				SimpleDraweeView frescoGradeToast = (SimpleDraweeView) findViewById(R.id.fresco_grade_toast);
				// The top padding of TitleBarH pushes the image below the title bar, and the
				// height adds the same TitleBarH so GradeToastH is left for the image itself.
				DeviceSizeUtil.getInstance().setPadding(0, Scale.TitleBarH, 0, 0, frescoGradeToast);
				DeviceSizeUtil.getInstance().setWidthHeight(
						Scale.HSPMW, Scale.GradeToastH + Scale.TitleBarH, frescoGradeToast);
				flGradeToast.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == ActivityUtil.REQUEST_CODE) {
			if (resultCode == 20) {
				
			}
		}
	}

	@Override
	protected void changeSystemStatus() {

		 StatusBarHelper.getInstance().setSystemBar(this,
		 com.lormeza.ehelper.R.color.theme_color);
	}

	/**
	 * Open mode 1 gives three pages (exploration, message, my) and leaves fragmentHomeWork null;
	 * any other value gives four pages with homework first. TabInfo.initMainTabs gets the same
	 * mode, so tabs and pages line up by index.
	 */
	private void initViewpager() {
		viewPager = (CusViewPager) findViewById(R.id.viewpager_main);
		int mode_type = UserCenter.getInstance().getUser()
				.getOpen();
		switch (mode_type) {
		case 1:
			fragmentExploration = new FragmentExploration();
			fragmentMessage = new FragmentMessage();
			fragmentMy = new FragmentMy();
			fragList = new ArrayList<Fragment>();
			fragList.add(fragmentExploration);
			fragList.add(fragmentMessage);
			fragList.add(fragmentMy);
			break;
		default:
			fragmentHomeWork = new FragmentHomeWork();
			fragmentExploration = new FragmentExploration();
			fragmentMessage = new FragmentMessage();
			fragmentMy = new FragmentMy();
			fragList = new ArrayList<Fragment>();
			fragList.add(fragmentHomeWork);
			fragList.add(fragmentExploration);
			fragList.add(fragmentMessage);
			fragList.add(fragmentMy);
			break;
		}

		tabInfoList = TabInfo.initMainTabs(mode_type);
		// With paging off, only onCusTabChanged moves between pages.
		viewPager.setPagingEnabled(false);
		viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(),
				fragList, tabInfoList));
		// ViewPager监听
		viewPager.addOnPageChangeListener(this);

	}

	private void initTabHost() {
		cusTabHost = (CusTabHost) findViewById(R.id.ll_tab_host);
		// 设置类型
		cusTabHost.initTabHost(tabInfoList);
		// 监听
		cusTabHost.setOnTabChangedListener(this);
		// The first tab shows from the start: it gets its focus once the pager has made its pages.
		viewPager.post(new Runnable() {
			@Override
			public void run() {
				onCusTabChanged(0);
			}
		});
	}

	/**
	 * The position indexes fragList and tabInfoList alike; the cast requires every page to be a
	 * BaseFragment. onFocus runs on each tab change, including the first one posted in
	 * initTabHost.
	 */
	@Override
	public void onCusTabChanged(int position) {
		viewPager.setCurrentItem(position);
		BaseFragment bf = (BaseFragment) fragList.get(position);
		bf.onFocus();
		checkGradeToast(position);
	}

	/** ViewPager **/
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * A back press more than ExitResponseTime ms after the last recorded one only resets the time
	 * and shows the toast, and the event is consumed. For example, presses 1000 ms apart finish
	 * the activity only if ExitResponseTime is above 1000; in that case the event also reaches
	 * super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long nowTime = System.currentTimeMillis();
			if ((nowTime - firstKeyCodeBackTime) > Constants.ExitResponseTime) {
				firstKeyCodeBackTime = nowTime;
				ToastUtil.showShortToastExit();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 重新登陆
	 */
	public void relogin() {
		// A JSONException only prints its trace; the request is still sent with whatever fields
		// were put.
		String token = UserCenter.getInstance().getToken();
		JSONObject obj = new JSONObject();
		try {
			obj.put("visit_type", Constants.VISIT_TYPE);
			obj.put("access_token", token);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		NetworkService.relogin(TAG, obj,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject obj) {
						// A null response skips the account, screen and grade updates, but the
						// homework refresh and initDataAfterReLogin still run.
						if (obj != null) {
							// 更新账号信息
							UserCenter.getInstance().updateAccount(obj);
							// 更新屏幕信息
							ScreenCenter.getInstance().updateScreenData();
							UserCenter.getInstance().updateExplorationGrade();
						}
						// Null in open mode 1, where no homework page is built.
						if (fragmentHomeWork != null) {
							// 刷新作业列表
							fragmentHomeWork.manualRefresh();
						}
						// 初始化数据
						initDataAfterReLogin();

					}

				});

	}

	/*
	 * 重新登陆后后初始数据
	 */
	private void initDataAfterReLogin() {
		// 异常日志
		CrashHandler.getInstance().sendCrashInfo();
		// 更新提示
		VersionCenter.getInstance().checkVersion(this,
				new VersionCenter.VersionCallBack() {

					@Override
					public void onVersionCallBack(int banned) {
						// Acts only when a newer version exists; isFromZone false means a version
						// the user chose to ignore is not shown again.
						if (VersionCenter.getInstance().isNewVersionExisted()) {
							// 显示小红点
							FlagNewCenter.getInstance().updateTabZone();
							versionUpdate(banned, false);
						}
					}

				},false);
		// 消息注册
		registration();
		// 极光消息推送
		NotificationManager.getInstance().setPushCallback(
				new PushCallBack() {

					@Override
					public void onCallback() {
						// Each push callback goes through the same type and user check as a launch
						// from a notification.
						toMessageDetailsActivity();
					}

				});
		// 启动通知详情Activity
		if (NotificationManager.getInstance().isNotification()) {
			// Only one branch runs: a pending notification wins over the first-login password
			// change (status 1), which wins over binding a mobile that fails isMobileValid.
			toMessageDetailsActivity();
		} else if (UserCenter.getInstance().getUser().getStatus() == 1) {
			// 首次登陆提示修改密码
			ActivityUtil.startActivityWithoutDismiss(this,
					ChangePasswordFirstTimeActivity.class);
		} else if (!StringUtil
				.isMobileValid(UserCenter.getInstance().getUser().getMobile())) {
			// 跳转到绑定手机号
			Bundle b = new Bundle();
			b.putBoolean("FROM_MAIN_ACTIVITY", true);
			ActivityUtil.startActivityResultWithoutDismiss(this,
					ChangeMobileActivity.class, b);
		}
	}

	/**
	 * Opens details only for type 0 when the notification's user GID equals the local one; equals
	 * is called on the local GID, so that value must be non-null.
	 */
	private void toMessageDetailsActivity() {
		int type = NotificationManager.getInstance().getType();
		String messageUserGID = NotificationManager.getInstance().getUserGID();
		String localUserGID = UserCenter.getInstance().getUserGID();
		if (type == 0
				&& localUserGID.equals(messageUserGID)) {
			ActivityUtil.startActivityWithoutDismiss(this,
					MessageDetailsWebActivity.class, NotificationManager
							.getInstance().getBundle());
		}
	}
	/*
	 * 消息注册
	 */
	public void registration() {
		JSONObject obj = new JSONObject();
		// Without a non-empty push registration ID nothing is sent; the server's response is
		// ignored.
		String registrationId = JPushInterface.getRegistrationID(this);
		if (!StringUtil.isEmpty(registrationId)) {
			try {
				obj.put("access_token", UserCenter.getInstance().getToken());// 用户的认证Token
				obj.put("device_type", Constants.DEVTYPE);// 使用设备类型
				obj.put("device_token", DeviceUtil.getDeviceInfo(getApplicationContext()));// 设备标识
				obj.put("app_version", 0);// app版本编号
				obj.put("registration_id", registrationId);// 极光推送注册ID
				obj.put("app_status", 1);// app在设备上的状态
			} catch (JSONException e) {
				e.printStackTrace();
			}
			NetworkService.registration(TAG, obj,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject obj) {
						}

					});
		}
	}

	/*
	 * 设置图片当前用户文件夹
	 */
	private void initTestTask() {
		// Image files are kept per user, keyed by the current user GID.
		String userGID = UserCenter.getInstance().getUserGID();
		ImageUtil.setCurrentUser(userGID);
	}
	/**
	 * banned 1 shows a forced-update dialog whose button opens the link as an ACTION_VIEW intent.
	 * Otherwise a dialog needs a stored AppInfo and shows when called with isFromZone true or when
	 * the version is not marked ignored.
	 */
	public void versionUpdate(int banned, final boolean isFromZone) {
		final String link = VersionCenter.getInstance().getLink();
		String notes = VersionCenter.getInstance().getNotes();
		// 强制更新
		if (banned == 1) {
			String title = getString(R.string.activity_main_right_force_download_app);
			Dialog dialog = DialogUtil.showCustomAlertDialog(this,
					title,notes,
					getString(R.string.activity_main_right_click_download_now),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Uri uri = Uri.parse(link);
							Intent downloadIntent = new Intent(
									Intent.ACTION_VIEW, uri);
							startActivity(downloadIntent);
						}
					}, 3, 3);
			dialog.show();
		} else {
			final AppInfo appInfo = AppInfoDaoImpl.getInstance(MainActivity.this)
					.getAppInfo();
			if (appInfo != null
					&& (isFromZone || !appInfo.isVersionIgnore())) {
				Dialog dialog = DialogUtil.showCustomDialogForVersion(
						MainActivity.this,
						getString(R.string.activity_main_right_app_update_title),
						appInfo.getNewVersionName(),
						notes,
						getString(R.string.activity_main_right_click_download_install),
						getString(R.string.cancle),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancel marks the version ignored and saves it, so later
								// automatic checks (isFromZone false) skip the dialog while calls
								// with isFromZone true still show it.
								if (which == DialogInterface.BUTTON_NEGATIVE) {
									dialog.dismiss();
									appInfo.setIsVersionIgnore(true);
									AppInfoDaoImpl.getInstance(MainActivity.this)
											.update(appInfo);
								} else {
									Uri uri = Uri.parse(link);
									Intent downloadIntent = new Intent(
											Intent.ACTION_VIEW, uri);
									startActivity(downloadIntent);
								}
							}
						});
				dialog.show();
			}
		}
	}
}
