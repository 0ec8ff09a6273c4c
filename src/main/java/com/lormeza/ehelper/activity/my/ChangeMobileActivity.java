/*
 * Lets the user bind or change the account's mobile number using a captcha. onCreate reads the
 * extras before initView because initView depends on them: FROM_MAIN_ACTIVITY picks the title-bar
 * buttons and the result code, and PHONE_NUM decides whether the bound-number block is shown. The
 * captcha button and the confirm button each read the trimmed number from edtPhoneNum and call
 * sendCaptcha or changeMobile. Both post JSON through NetworkService under TAG and share one
 * lazily created loading dialog. A successful change stores the returned user in UserCenter and
 * leaves through finishActivity.
 */
package com.lormeza.ehelper.activity.my;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.activity.BaseActivity;
import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.feedback.ControllerCallBack;
import com.lormeza.ehelper.helper.countdown.CountDownButtonHelper;
import com.lormeza.ehelper.network.NetworkService;
import com.lormeza.ehelper.network.NewHttpManager;
import com.lormeza.ehelper.singleton.UserCenter;
import com.lormeza.ehelper.util.DialogUtil;
import com.lormeza.ehelper.util.StringUtil;
import com.lormeza.ehelper.util.ToastUtil;
import com.lormeza.ehelper.view.button.ButtonCaptcha;
import com.lormeza.ehelper.view.button.ButtonNormal;
import com.lormeza.ehelper.view.edittext.BaseEditText;
import com.lormeza.ehelper.view.edittext.EditTextNormal;
import com.lormeza.ehelper.view.edittext.EditTextWithPhoneWatch;
import com.lormeza.ehelper.view.systembar.StatusBarHelper;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMobileActivity extends BaseActivity {
	private static String TAG = ChangeMobileActivity.class.getName();
	private boolean isFromMainActivity;
	private LinearLayout llMobileBind;
	private LinearLayout llCaptcha;
	private ButtonNormal btnConfirm;
	private EditTextWithPhoneWatch edtPhoneNum;
	private EditTextNormal edtCaptcha;
	private ButtonCaptcha btnCaptcha;
	private CountDownButtonHelper countDownHelper;
	private Dialog dialog = null;
	private Activity context = this;
	private String phoneNum;
	/**
	 * True only when the screen is not opened from the main activity and PHONE_NUM passes
	 * StringUtil.isMobileValid; initView uses it to choose the change layout over the first-bind
	 * layout.
	 */
	private boolean isMobileBind;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_change_mobile);

		Bundle bundle = this.getIntent().getExtras();
		// When FROM_MAIN_ACTIVITY is true, PHONE_NUM is not read, so phoneNum stays null and
		// isMobileBind stays false, giving the layout without the bound-number block.
		isFromMainActivity = bundle.getBoolean("FROM_MAIN_ACTIVITY", false);

		if (!isFromMainActivity) {
			phoneNum = bundle.getString("PHONE_NUM", "");
			isMobileBind = StringUtil.isMobileValid(phoneNum);
		}

		initView();
	}

	@Override
	protected void changeSystemStatus() {
		StatusBarHelper.getInstance().setSystemBar(this, R.color.theme_color);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.typeface_confirm:
			finishActivity();
			break;

		default:
			break;
		}
	}

	/**
	 * Result code 20 is set only when the screen was opened from the main activity; otherwise
	 * goBack runs without an explicit result.
	 */
	private void finishActivity() {
		if (isFromMainActivity) {
			setResult(20);
		}
		goBack();
	}

	private void initView() {
		if (titleBar != null) {
			// From the main activity there is no back label, and the right slot shows the ignore
			// text instead.
			if (isFromMainActivity) {
				titleBar.setText("", this.getString(R.string.activity_change_mobile_title),
						this.getString(R.string.activity_change_mobile_ignore));
			} else {
				titleBar.setText(this.getString(R.string.typeface_back),
						this.getString(R.string.activity_change_mobile_title), "");
			}

			titleBar.setOnClickListener(this);
		}

		llMobileBind = (LinearLayout) findViewById(R.id.ll_mobile_bind);
		llCaptcha = (LinearLayout) findViewById(R.id.ll_captcha);
		btnConfirm = (ButtonNormal) findViewById(R.id.btn_confirm);
		edtPhoneNum = (EditTextWithPhoneWatch) findViewById(R.id.edt_phone_num);
		edtCaptcha = (EditTextNormal) findViewById(R.id.edt_captcha);
		btnCaptcha = (ButtonCaptcha) findViewById(R.id.btn_captcha);

		TextView changeMobileToast = (TextView) findViewById(R.id.tv_change_mobile_toast);
		String edtPhoneNumHint;

		// With a valid bound number, the current number is shown above the input, the explanatory
		// toast text is hidden and the hint asks for the new number. Otherwise the toast text is
		// shown and the input itself takes the first-field top margin.
		if (isMobileBind) {
			llMobileBind.setVisibility(View.VISIBLE);
			changeMobileToast.setVisibility(View.GONE);
			edtPhoneNumHint = this.getString(R.string.activity_change_mobile_phone_num_new_hint);

			LinearLayout llMobileNumBind = (LinearLayout) findViewById(R.id.ll_mobile_num_bind);
			TextView phoneNumBindTxt = (TextView) findViewById(R.id.phone_num_bind_txt);
			TextView phoneNumChangeTxt = (TextView) findViewById(R.id.phone_num_change_txt);
			TextView phoneNumBind = (TextView) findViewById(R.id.phone_num_bind);

			phoneNumBind.setText(phoneNum);

			DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize48, phoneNumBindTxt, phoneNumChangeTxt);
			DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize42, phoneNumBind);

			DeviceSizeUtil.getInstance().setPadding(0, 0, Scale.ChangeMobileToastMR, 0, phoneNumBind);

			DeviceSizeUtil.getInstance().setHeight(Scale.ChangeMobileToastH, llMobileNumBind, phoneNumChangeTxt);

			DeviceSizeUtil.getInstance().setMargins(Scale.ChangeMobileToastML, Scale.NormalEdtFirstMT, 0, 0,
					llMobileNumBind);
			DeviceSizeUtil.getInstance().setMargins(Scale.ChangeMobileToastML, 0, 0, 0, phoneNumChangeTxt);

			DeviceSizeUtil.getInstance().setMargins(0, 0, 0, 0, edtPhoneNum);
		} else {
			llMobileBind.setVisibility(View.GONE);
			changeMobileToast.setVisibility(View.VISIBLE);

			DeviceSizeUtil.getInstance().setPadding(Scale.PasswordResetToastPL, Scale.PasswordResetToastPT,
					Scale.PasswordResetToastPL, 0, changeMobileToast);

			DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize34, changeMobileToast);
			edtPhoneNumHint = this.getString(R.string.activity_change_mobile_phone_num_hint);

			DeviceSizeUtil.getInstance().setMargins(0, Scale.NormalEdtFirstMT, 0, 0, edtPhoneNum);
		}

		edtPhoneNum.initEditInfo(edtPhoneNumHint, BaseEditText.EditMode.Normal);
		edtCaptcha.initEditInfo(this.getString(R.string.activity_forgot_password_captcha_hint),
				BaseEditText.EditMode.Normal);

		DeviceSizeUtil.getInstance().setMargins(0, Scale.NormalEdtBetweenMT, 0, 0, llCaptcha);

		DeviceSizeUtil.getInstance().setWidth(Scale.ForgotPasswordCaptchaW, btnCaptcha);
		DeviceSizeUtil.getInstance().setMargins(0, 0, Scale.NormalEdtMLR, 0, btnCaptcha);

		// The captcha button starts disabled and is added as a TextChangedListener of the number
		// field, so ButtonCaptcha sees every edit of the number.
		btnCaptcha.btnUnClickAble();
		edtPhoneNum.addTextChangedListener(btnCaptcha);

		btnCaptcha.initButtonInfo(this.getString(R.string.activity_forgot_password_captcha), 0,
				new ControllerCallBack() {
					@Override
					public void onCallback(View v) {
						String phoneNum = edtPhoneNum.getText().toString().trim();

						sendCaptcha(phoneNum);
					}
				});

		DeviceSizeUtil.getInstance().setMargins(0, Scale.NormalButtonMT, 0, 0, btnConfirm);

		btnConfirm.initButtonInfo(this.getString(R.string.confirm2), Scale.BtnCustomThemePLR,
				new ControllerCallBack() {
					@Override
					public void onCallback(View v) {
						String phoneNum = edtPhoneNum.getText().toString().trim();
						String captcha = edtCaptcha.getText().toString().trim();

						// Checks run in order and only the first failure is toasted. With both
						// fields empty, only the missing-number message appears, and a number that
						// fails isMobileValid is reported only once a captcha has been entered.
						if (phoneNum.length() == 0) {
							ToastUtil.showShortToast(getResources().getString(
									R.string.activity_forgot_password_phone_num_error_no_phone));
						} else if (captcha.length() == 0) {
							ToastUtil.showShortToast(
									getResources().getString(R.string.activity_forgot_password_captcha_hint));
						} else if (!StringUtil.isMobileValid(phoneNum)) {
							ToastUtil.showShortToast(getResources()
									.getString(R.string.activity_forgot_password_phone_num_error_invalid));
						} else {
							changeMobile(phoneNum,captcha);
						}
					}
				});
	}

	/**
	 * Sends {"mobile": mobileNum} with three listeners: the first handles success, the second
	 * re-enables the captcha button, and the third receives 0 to show and 1 to dismiss the loading
	 * dialog.
	 */
	private void sendCaptcha(String mobileNum) {
		JSONObject captchaJson = new JSONObject();

		try {
			captchaJson.put("mobile", mobileNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		NetworkService.sendCaptcha(TAG, captchaJson, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				ToastUtil.showShortToast(
						context.getResources().getString(R.string.activity_forgot_password_captcha_succeed));

				// The countdown helper is built once, on the first successful send, and reused by
				// later sends. Its finish listener re-reads the number, so the button is
				// re-enabled in the theme colour only if the number typed at that moment is valid;
				// otherwise it stays disabled in the hint colour.
				if (countDownHelper == null) {
					countDownHelper = new CountDownButtonHelper(btnCaptcha, 60, 1);

					countDownHelper.setOnFinishListener(new CountDownButtonHelper.OnFinishListener() {

						@Override
						public void finish() {
							String phoneNum = edtPhoneNum.getText().toString().trim();

							if (StringUtil.isMobileValid(phoneNum)) {
								btnCaptcha.setTextColor(R.color.theme_color);
								btnCaptcha.btnClickAble();
							} else {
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

				if (response == 0) {
					// The dialog field is shared with changeMobile, so whichever request first
					// reports 0 creates the dialog and both requests reuse it.
					if (dialog == null) {
						dialog = DialogUtil.createLoadingDialog(ChangeMobileActivity.this,
								EHelperApplication.getAppContext().getResources().getString(R.string.processing));
					}

					dialog.show();
				} else if (response == 1) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			}
		});
	}

	/**
	 * Posts the new number, the captcha and the current token in one JSON body under TAG.
	 */
	private void changeMobile(String mobile,String captcha) {
		JSONObject mobileBindJson = new JSONObject();

		try {
			mobileBindJson.put("mobile", mobile);
			mobileBindJson.put("captcha", captcha);
			mobileBindJson.put("access_token", UserCenter.getInstance().getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		NetworkService.changeMobile(TAG, mobileBindJson, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				// The success toast is shown before the body is parsed. If data.user is missing,
				// the JSONException is only printed, the user is not updated and the screen stays
				// open.
				ToastUtil.showShortToast(
						ChangeMobileActivity.this.getResources().getString(R.string.activity_change_mobile_phone_change_succeed));

				try {
					JSONObject userObj = response.getJSONObject("data").getJSONObject("user");
					UserCenter.getInstance().updateUser(userObj);
					finishActivity();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.Listener<Integer>() {
			@Override
			public void onResponse(Integer response) {

				if (response == 0) {
					if (dialog == null) {
						dialog = DialogUtil.createLoadingDialog(ChangeMobileActivity.this,
								EHelperApplication.getAppContext().getResources().getString(R.string.processing));
					}

					dialog.show();
				} else if (response == 1) {
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Both requests on this screen are sent with TAG, so cancelling by TAG before
		// super.onDestroy targets the captcha request and the change request alike.
		NewHttpManager.getInstance().cancelByTag(TAG);

		super.onDestroy();
	}
}
