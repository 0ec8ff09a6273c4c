/*
 * Resets a password. The user enters a phone number and requests an SMS captcha through the
 * inherited sendCaptcha, then submits the captcha and a new password. Input is checked in a fixed
 * order before forgotPassword posts the hashed password. On success the returned login name and
 * the plain new password go into the inherited login, which hides the progress dialog and opens
 * the main screen. Requests are tagged with TAG and cancelled in onDestroy.
 */
package com.lormeza.ehelper.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.feedback.ControllerCallBack;
import com.lormeza.ehelper.network.NetworkService;
import com.lormeza.ehelper.network.NewHttpManager;
import com.lormeza.ehelper.util.MD5Util;
import com.lormeza.ehelper.util.StringUtil;
import com.lormeza.ehelper.util.ToastUtil;
import com.lormeza.ehelper.view.button.ButtonCaptcha;
import com.lormeza.ehelper.view.button.ButtonNormal;
import com.lormeza.ehelper.view.edittext.BaseEditText;
import com.lormeza.ehelper.view.edittext.EditTextNormal;
import com.lormeza.ehelper.view.edittext.EditTextWithEye;
import com.lormeza.ehelper.view.edittext.EditTextWithPhoneVcode;
import com.lormeza.ehelper.view.systembar.StatusBarHelper;
import com.zhy.android.screenscale.DeviceSizeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 * 
 */
public class ForgotPasswordActivity extends BaseLoginActivity {
	/**
	 * Equals the base class's runtime TAG for this class, so cancelling it also covers captcha and
	 * login requests.
	 */
	private static String TAG = ForgotPasswordActivity.class.getName();
	
	private EditTextNormal edtCaptcha;
	private EditTextWithEye edtWithWatch;
	private ButtonNormal btnConfirm;
	private EditTextWithPhoneVcode edtPhoneVcode;
	private LinearLayout llCaptcha;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_password);
		
		initView();
	}

	@Override
	protected void changeSystemStatus() {
		StatusBarHelper.getInstance().setSystemBar(this, R.color.theme_color);
	}
	
	private void initView() {
		if(titleBar != null) {
			titleBar.setText(getString(R.string.typeface_back), getString(R.string.activity_forgot_password_title), "");
			titleBar.setOnClickListener(this);
		}

		llCaptcha = ((LinearLayout)findViewById(R.id.ll_captcha));
		edtPhoneVcode = (EditTextWithPhoneVcode) findViewById(R.id.edt_phone_vcode);
		btnConfirm = (ButtonNormal) findViewById(R.id.btn_confirm);
		
		// The phone field lives inside the compound phone widget. It is stored in the inherited
		// edtPhoneNum, which sendCaptcha's countdown callback reads.
		edtPhoneNum = (EditText)edtPhoneVcode.findViewById(R.id.edt_custom);
		
		edtCaptcha = (EditTextNormal) findViewById(R.id.edt_captcha);
		btnCaptcha = (ButtonCaptcha) findViewById(R.id.btn_captcha);

		edtWithWatch = (EditTextWithEye) findViewById(R.id.edt_with_watch);
		edtCaptcha.initEditInfo(getString(R.string.activity_forgot_password_captcha_hint), BaseEditText.EditMode.Normal);
		edtWithWatch.initEditInfo(getString(R.string.activity_forgot_password_new_password_hint), BaseEditText.EditMode.Password);

		DeviceSizeUtil.getInstance().setMargins(0, Scale.NormalEdtBetweenMT, 0, 0, llCaptcha, edtWithWatch);
		DeviceSizeUtil.getInstance().setMargins(0, 0, Scale.NormalEdtMLR, 0, btnCaptcha);
		
		/** 发送验证码初始化 */
		btnCaptcha.btnUnClickAble();
		// The button starts disabled; after that its state depends on the phone widget's text
		// listener and on sendCaptcha's callbacks.
		edtPhoneVcode.addTextChangedListener(btnCaptcha);
		btnCaptcha.initButtonInfo(getString(R.string.activity_forgot_password_captcha), 0, new ControllerCallBack() {
			@Override
			public void onCallback(View v) {
				/** 发送验证码 */
				String phoneNum = edtPhoneNum.getText().toString().trim();
				// The number is trimmed before sending, so surrounding spaces never reach the
				// captcha request.
				sendCaptcha(phoneNum);
			}
		});

		/** 立即修改 */
		DeviceSizeUtil.getInstance().setMargins(0, Scale.NormalButtonMT, 0, 0, btnConfirm);
		btnConfirm.initButtonInfo(getString(R.string.confirm2), Scale.BtnCustomThemePLR, new ControllerCallBack() {
			@Override
			public void onCallback(View v) {
				String phoneNum = edtPhoneNum.getText().toString().trim();
				String captcha = edtCaptcha.getText().toString().trim();
				String newPassword = edtWithWatch.getText();
				// Checks run in order and only the first failure is shown. For example, an empty
				// phone field reports the missing number, and a valid number with password "abc12"
				// reports the six-character minimum. The password is not trimmed, so spaces count
				// toward its length.
				if(phoneNum.length() == 0) {
					ToastUtil.showShortToast(getResources().getString(R.string.activity_forgot_password_phone_num_error_no_phone));
				}
				else if(captcha.length() == 0) {
					ToastUtil.showShortToast(getResources().getString(R.string.activity_forgot_password_captcha_hint));
				}
				else if(newPassword.length() == 0) {
					ToastUtil.showShortToast(getResources().getString(R.string.activity_forgot_password_new_password_hint));
				}
				else if(newPassword.length() < 6) {
					ToastUtil.showShortToast(getResources().getString(R.string.password_must_above_six));
				}
				else if(!StringUtil.isMobileValid(phoneNum)) {
					ToastUtil.showShortToast(getResources().getString(R.string.activity_forgot_password_phone_num_error_invalid));
				}
				else {
					/** 修改密码 */
					forgotPassword(phoneNum, captcha, newPassword);
				}
			}
		});
	}

	/**
	 * 修改密码
	 * 
	 * @param mobile		手机号
	 * @param captcha		验证码
	 * @param password		新密码
	 */
	private void forgotPassword(final String mobile, String captcha, final String password) {
		// password is final because the response listener captures it. The plain value is kept
		// because login hashes it again itself.
		String passwordMD5 = MD5Util.md5(password);
		JSONObject forgotPasswordJson = new JSONObject();
		try {
			forgotPasswordJson.put("password", passwordMD5);
			forgotPasswordJson.put("mobile", mobile);
			forgotPasswordJson.put("captcha", captcha);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The dialog stays up through the success path so login's callbacks can dismiss it; the
		// failure listener here hides it directly.
		showProcessDialog(EHelperApplication.getAppContext().getResources().getString(R.string.processing));
		NetworkService.forgotPassword(TAG, forgotPasswordJson, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if(response != null) {
					try {
						/** 自动登录 */
						String loginName = response.getJSONObject("data").getJSONObject("user").getString("login_name"); 
						login(loginName, password);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				hideProcessDialog();
			}
		});	
	}

	
	@Override
	protected void onDestroy() {
		//取消Volley
		NewHttpManager.getInstance().cancelByTag(TAG);
		super.onDestroy();
	}
}
