/*
 * Holds the sign-in, captcha and progress-dialog logic shared by the login, register and
 * forgot-password screens. Subclasses must assign edtPhoneNum and btnCaptcha from their layouts
 * before sendCaptcha runs, because its callbacks read both. login posts the account with an
 * MD5-hashed password. On success it stores the account and opens MainActivity. Callers show the
 * progress dialog first and rely on login's callbacks to hide it.
 */
package com.lormeza.ehelper.activity.login;

import android.app.Dialog;
import android.widget.EditText;

import com.android.volley.Response;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.BaseActivity;
import com.lormeza.ehelper.activity.MainActivity;
import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.constants.Constants;
import com.lormeza.ehelper.helper.countdown.CountDownButtonHelper;
import com.lormeza.ehelper.network.NetworkService;
import com.lormeza.ehelper.singleton.UserCenter;
import com.lormeza.ehelper.util.ActivityUtil;
import com.lormeza.ehelper.util.DeviceUtil;
import com.lormeza.ehelper.util.DialogUtil;
import com.lormeza.ehelper.util.MD5Util;
import com.lormeza.ehelper.util.StringUtil;
import com.lormeza.ehelper.util.ToastUtil;
import com.lormeza.ehelper.view.button.ButtonCaptcha;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base Login Activity
 * 
 */
public class BaseLoginActivity extends BaseActivity {
	/**
	 * getClass() gives the runtime subclass name, so this equals each subclass's static TAG. That
	 * is why their onDestroy cancelByTag calls also cover requests started here.
	 */
	private String TAG = getClass().getName();
	
	/** 进度对话框 */
	protected Dialog dialog = null;
	
	/** 获取验证码按钮 */
	protected ButtonCaptcha btnCaptcha;
	
	/** 输入手机号码输入框 */
	protected EditText edtPhoneNum;
	
	/** 获取验证码按钮控制 */
	private CountDownButtonHelper countDownHelper;
	
	
	/**
	 * 登录
	 * 
	 * @param username_str		用户名
	 * @param password_str		密码
	 */
	protected void login(String username_str, String password_str) {
		// Callers pass the plain password and it is hashed here, so passing an already-hashed
		// value would hash it twice.
		String password_md5_str = MD5Util.md5(password_str);
		JSONObject obj = new JSONObject();
		try {
			obj.put("account", username_str);
			obj.put("password", password_md5_str);
			obj.put("device_type", Constants.DEVTYPE);
			obj.put("visit_type", Constants.VISIT_TYPE);
			obj.put("device_token", DeviceUtil.getDeviceInfo(getApplicationContext()));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Both listeners dismiss the dialog the caller opened. Only the first updates UserCenter
		// and starts MainActivity.
		NetworkService.login(TAG, obj, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject obj) {
				UserCenter.getInstance().updateAccount(obj);
				hideProcessDialog();
				/** 启动首页 */
				ActivityUtil.startNewStackActivity(BaseLoginActivity.this, MainActivity.class);
			}
		}, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideProcessDialog();
			}
		});	
	}
	
	/**
	 * 发送验证码
	 */
	protected void sendCaptcha(String mobileNum) {
		JSONObject captchaJson = new JSONObject();
		
		try {
			captchaJson.put("mobile", mobileNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		NetworkService.sendCaptcha(TAG, captchaJson, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				ToastUtil.showShortToast(getResources().getString(R.string.activity_forgot_password_captcha_succeed));

				// The helper is built once and reused, so later sends only restart it and the
				// finish listener is attached a single time.
				if (countDownHelper == null) {
					countDownHelper = new CountDownButtonHelper(btnCaptcha, 60, 1);
					countDownHelper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {
						@Override
						public void finish() {
							// When the countdown ends, the button follows the current phone field:
							// a valid number re-enables it, and anything else leaves it disabled
							// and gray.
							String phoneNum = edtPhoneNum.getText().toString().trim();
							if (StringUtil.isMobileValid(phoneNum)) {
								btnCaptcha.setTextColor(R.color.theme_color);
								btnCaptcha.btnClickAble();
							}
							else {
								btnCaptcha.setTextColor(R.color.hint_color_gray);
								btnCaptcha.btnUnClickAble();
							}
						}
					});
				}
				countDownHelper.start();
			}
		}, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				btnCaptcha.btnClickAble();
			}
		}, new Response.Listener<Integer>() {
			@Override
			public void onResponse(Integer response) {
				// The dialog is shown on 0 and hidden on 1; any other value is ignored.
				if(response == 0) {
					showProcessDialog(EHelperApplication.getAppContext().getResources().getString(R.string.processing));
				}
				else if(response == 1) {
					hideProcessDialog();
				}
			}
		});
	}

	/**
	 * 显示正在加载进度框
	 */
	protected void showProcessDialog(String dialogMsg) {
		// A dialog still on screen is dismissed first, so only one tracked dialog exists; a
		// non-null dialog that is no longer showing is simply replaced.
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		
		dialog = DialogUtil.createLoadingDialog(this, dialogMsg);
		dialog.show();
	}
	
	/**
	 * 隐藏加载进度框
	 */
	protected void hideProcessDialog() {
		// Does nothing when no dialog is showing, so success and failure paths may both call it.
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
