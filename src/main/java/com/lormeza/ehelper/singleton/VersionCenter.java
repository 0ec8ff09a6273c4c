/*
 * Asks the server whether an app upgrade exists, using a lazily created singleton. checkVersion
 * sends the installed version, platform and OS release and registers three listeners. On success
 * it keeps the latest notes and link, records a changed latest version in stored AppInfo, and
 * reports the current version's banned value. On error it clears the flag and either reports -1
 * for code "601" or shows the server's message. A progress listener shows and hides one loading
 * dialog per Activity.
 */
package com.lormeza.ehelper.singleton;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;

import com.android.volley.Response;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.model.AppInfo;
import com.lormeza.ehelper.network.NetworkService;
import com.lormeza.ehelper.orm.impl.AppInfoDaoImpl;
import com.lormeza.ehelper.util.DeviceUtil;
import com.lormeza.ehelper.util.DialogUtil;
import com.lormeza.ehelper.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionCenter {
	
	private static String TAG = VersionCenter.class.getName();
	
	/**
	 * Reset to false when each check starts and set true as soon as a success response arrives,
	 * before its fields are parsed.
	 */
	private boolean isNewVersionExisted;
	
	private String link;
	
	private String notes;
	
	private Dialog dialog = null;

	/**
	 * The Activity the cached dialog was built for, compared on each check to decide whether the
	 * dialog can be reused.
	 */
	private Activity dialogActivity;
	
	private VersionCenter(){
		
	}
	
	private static class SingletonHolder {
		private static VersionCenter instance = new VersionCenter();
	}
	
	public static VersionCenter getInstance() {
		return SingletonHolder.instance;
	}
	
	public void checkVersion(final Activity activity,final VersionCallBack versionCallBack,final boolean showDialog) {
		this.isNewVersionExisted = false;
		final String currentVersion = DeviceUtil.getAppVersion();
		JSONObject obj = new JSONObject();
		try {
			obj.put("version", currentVersion);
			obj.put("machine", "android");
			obj.put("machine_version", Build.VERSION.RELEASE);
			obj.put("app_version", 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		NetworkService.upgrade(TAG, obj, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject obj) {
				VersionCenter.this.isNewVersionExisted = true;
				try {
					JSONObject latest = obj.getJSONObject("data").getJSONObject("latest");
					int banned = obj.getJSONObject("data")
							.getJSONObject("current").getInt("banned");
					String newVersion = latest.getString("version");
					notes = latest.getString("notes");
					link = latest.getString("link");
					AppInfo appInfo = AppInfoDaoImpl.getInstance(activity).getAppInfo();
					// With no stored version name, the installed version is used for comparison;
					// with no AppInfo row, nothing is persisted.
					String newVersionName = appInfo == null ? null : appInfo.getNewVersionName();
					if(newVersionName == null){
						newVersionName = currentVersion;
					}
					if(appInfo != null){
						// Example: if the stored name equals the server's latest version, nothing
						// is written and an earlier ignore choice stands; a different version is
						// stored with the ignore flag reset.
						if(!newVersionName.equals(newVersion)){
							appInfo.setNewVersionName(newVersion);
							appInfo.setIsVersionIgnore(false);
							AppInfoDaoImpl.getInstance(activity).update(appInfo);
						}
					}
					// Reached only if every JSON field parsed; a JSONException skips the callback
					// entirely.
					versionCallBack.onVersionCallBack(banned);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject obj) {
				// Defaults to "0" when error_code is missing, so such errors take the toast
				// branch.
				String error_code = "0";
				try {
					error_code = obj.getString("error_code");
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				VersionCenter.this.isNewVersionExisted = false;
				if("601".equals(error_code)){
					// The callback receives -1 here, a value the success path never takes from the
					// server directly.
					versionCallBack.onVersionCallBack(-1);
				}else if(showDialog){
					try {
						String content = obj.getString("error_str");
						ToastUtil.showShortToast(content);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.Listener<Integer>() {

			@Override
			public void onResponse(Integer response) {
				// Progress notifications are ignored entirely when showDialog is false.
				if(showDialog){
					// 0: 请求开始, 1: 请求结束
					if(response == 0){
						// One dialog is kept per singleton and reused on later checks from the same
						// Activity; another Activity gets its own.
						if(dialog == null || dialogActivity != activity){
							dialog = DialogUtil.createLoadingDialog(activity, EHelperApplication.getAppContext().getResources().getString(R.string.version_checking));
							dialogActivity = activity;
						}
						dialog.show();
					}else if(response == 1){
						if(dialog != null){
							dialog.dismiss();
						}
					}
				}
			}
		});
	}
	
	public boolean isNewVersionExisted(){
		return this.isNewVersionExisted;
	}
	
	public String getLink(){
		return this.link;
	}
	
	public String getNotes(){
		return this.notes;
	}
	
	public interface VersionCallBack {

		public void onVersionCallBack(int banned);

	}
}
