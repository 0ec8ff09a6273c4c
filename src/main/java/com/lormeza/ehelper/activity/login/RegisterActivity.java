/*
 * Creates an account from a phone number, an SMS captcha and a password. The captcha button calls
 * the inherited sendCaptcha with the trimmed phone number. The confirm button validates input in a
 * fixed order and calls register, which posts the hashed password with the register device type.
 * When the server reports success, the same phone number and plain password go to the inherited
 * login, which opens the main screen. Requests carry TAG and are cancelled in onDestroy.
 */
package com.lormeza.ehelper.activity.login;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.constants.Constants;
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
 * Register Activity
 * 
 */
public class RegisterActivity  extends BaseLoginActivity {
	/**
	 * The same string as the base class's runtime TAG, so captcha and login requests share this
	 * cancel tag.
	 */
	private static String TAG = RegisterActivity.class.getName();
	
	private EditTextWithPhoneVcode edtPhoCode;
	private EditText edtVcode;
	private EditTextNormal edtCaptcha;
	private EditTextWithEye edtWithWatch;
	private ButtonNormal btnConfirm;
	private LinearLayout llCaptcha;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		
		initView();
	}

	@Override
	protected void changeSystemStatus() {
		StatusBarHelper.getInstance().setSystemBar(this, R.color.theme_color);
	}
	
	private void initView() {
		if(titleBar != null) {
			titleBar.setText(getString(R.string.typeface_back), getString(R.string.register_title), "");
			titleBar.setOnClickListener(this);
		}

		llCaptcha = ((LinearLayout)findViewById(R.id.ll_captcha));
		btnConfirm = (ButtonNormal) findViewById(R.id.btn_confirm);
		edtPhoCode = (EditTextWithPhoneVcode)findViewById(R.id.edt_phone_vcode);
		// Both inner fields come from the compound phone widget. The phone field is stored in the
		// inherited edtPhoneNum, which sendCaptcha's countdown callback reads.
		edtPhoneNum = (EditText)edtPhoCode.findViewById(R.id.edt_custom);
		edtVcode = (EditText)edtPhoCode.findViewById(R.id.edt_vcode);
		edtCaptcha = (EditTextNormal) findViewById(R.id.edt_captcha); 
		btnCaptcha = (ButtonCaptcha) findViewById(R.id.btn_captcha);
		edtWithWatch = (EditTextWithEye) findViewById(R.id.edt_with_watch);

		edtCaptcha.initEditInfo(getString(R.string.register_captcha_hint), BaseEditText.EditMode.Normal);
		edtWithWatch.initEditInfo(getString(R.string.register_password_hint), BaseEditText.EditMode.Password);
		
		DeviceSizeUtil.getInstance().setMargins(0, Scale.NormalEdtBetweenMT, 0, 0, llCaptcha, edtWithWatch);
		// Unlike the forgot-password screen, the captcha button here is also given an explicit
		// width.
		DeviceSizeUtil.getInstance().setWidth(Scale.ForgotPasswordCaptchaW, btnCaptcha);
		DeviceSizeUtil.getInstance().setMargins(0, 0, Scale.NormalEdtMLR, 0, btnCaptcha);
		
		/** 发送验证码初始化 */
		btnCaptcha.btnUnClickAble();
		// The button starts disabled; afterwards its state comes from the phone widget's text
		// listener and from sendCaptcha's callbacks.
		edtPhoCode.addTextChangedListener(btnCaptcha);
		btnCaptcha.initButtonInfo(getString(R.string.register_captcha), 0, new ControllerCallBack() {
			@Override
			public void onCallback(View v) {
				/** 发送验证码 */
				String phoneNum = edtPhoneNum.getText().toString().trim();
				sendCaptcha(phoneNum);
			}
		});

		/** 注册 */
		DeviceSizeUtil.getInstance().setMargins(0, Scale.NormalButtonMT, 0, 0, btnConfirm);
		btnConfirm.initButtonInfo(getString(R.string.register_title), Scale.BtnCustomThemePLR, new ControllerCallBack() {
			@Override
			public void onCallback(View v) {
				final String mobile = edtPhoneNum.getText().toString().trim();
				String captcha = edtCaptcha.getText().toString().trim();
				final String password = edtWithWatch.getText();
				// Only the first failing check is shown: empty phone, empty captcha, empty
				// password, password under six characters, then invalid mobile. For example, a
				// valid number with password "12345" gets the six-character message, and an empty
				// phone never reaches the mobile-format check.
				if(mobile.length() == 0) {
					ToastUtil.showShortToast(getResources().getString(R.string.register_phone_num_error_no_phone));
				}
				else if(captcha.length() == 0) {
					ToastUtil.showShortToast(getResources().getString(R.string.register_captcha_hint));
				}
				else if(password.length() == 0) {
					ToastUtil.showShortToast(getResources().getString(R.string.register_password_hint));
				}
				else if(password.length() < 6) {
					ToastUtil.showShortToast(getResources().getString(R.string.register_password_must_above_six));
				}
				else if(!StringUtil.isMobileValid(mobile)) {
					ToastUtil.showShortToast(getResources().getString(R.string.register_phone_num_error_invalid));
				}
				else {
					/** 注册 */
					register(mobile, captcha, password);
				}
			}
		});
	}

	/**
	 * 注册
	 * 
	 * @param mobile		手机号
	 * @param captcha		验证码
	 * @param password		密码
	 */
	private void register(final String mobile, String captcha, final String password) {
		// password stays plain for the later login call, which hashes it itself; only the request
		// body carries the MD5 value.
		String passwordMD5 = MD5Util.md5(password);
		JSONObject registerJson = new JSONObject();
		try {
			registerJson.put("password", passwordMD5);
			registerJson.put("mobile", mobile);
			registerJson.put("captcha", captcha);
			registerJson.put("device_type", Constants.REGISTER_DEVTYPE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The dialog is left showing on success so login's callbacks can close it; the failure
		// listener closes it directly.
		showProcessDialog(EHelperApplication.getAppContext().getResources().getString(R.string.processing));
		NetworkService.register(TAG, registerJson, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// Logs in only when data.success equals 1, using the mobile number as the
					// account name. A missing key throws JSONException, which is caught and
					// printed.
					if(response.getJSONObject("data").getInt("success") == 1){
						login(mobile, password);
					}
				} catch (JSONException e) {
					e.printStackTrace();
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
