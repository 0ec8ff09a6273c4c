/*
 * Screen that sets a new password. It shows two password fields and a confirm button, checks the
 * input locally, then sends the user's access token and the MD5 hash of the new password through
 * NetworkService. The hardware back key is consumed without navigating, so in this class only a
 * successful response calls goBack, after it updates the stored user from the reply. A second
 * listener shows a loading dialog on code 0 and dismisses it on code 1. Requests tagged with the
 * class name are cancelled in onDestroy.
 */
package com.lormeza.ehelper.activity;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.lormeza.ehelper.R;
import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.feedback.ControllerCallBack;
import com.lormeza.ehelper.network.NetworkService;
import com.lormeza.ehelper.network.NewHttpManager;
import com.lormeza.ehelper.singleton.UserCenter;
import com.lormeza.ehelper.util.DialogUtil;
import com.lormeza.ehelper.util.MD5Util;
import com.lormeza.ehelper.util.ToastUtil;
import com.lormeza.ehelper.view.button.ButtonNormal;
import com.lormeza.ehelper.view.edittext.BaseEditText;
import com.lormeza.ehelper.view.edittext.EditTextNormal;
import com.lormeza.ehelper.view.systembar.StatusBarHelper;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordFirstTimeActivity extends BaseActivity
		implements View.OnClickListener {
	/**
	 * Also serves as the request tag, which onDestroy cancels.
	 */
	private static String TAG = ChangePasswordFirstTimeActivity.class.getName();

	private ButtonNormal btnConfirm;
	private EditTextNormal edtPasswordNew, edtPasswordConfirm;
	private Dialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before initView, because setContentView also fills titleBar, which
		// initView reads.
		setContentView(R.layout.activity_change_password_first_time);

		initView();
	}

	@Override
	protected void changeSystemStatus() {
		// Replaces the base class's transparent bar with the theme colour; called from the base
		// onCreate.
		StatusBarHelper.getInstance().setSystemBar(this,
				R.color.theme_color);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * Returns true without calling goBack, so the back key does nothing on this screen.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		if (titleBar != null) {
			// Empty left and right text leave only the title.
			titleBar.setText(
					"",
					getString(R.string.activity_change_password_first_time_title),
					"");
			titleBar.setOnClickListener(this);
		}

		TextView tvToastInfoTop = (TextView) findViewById(R.id.tv_password_toast_top);
		// Paddings, margins and text sizes are given in design units from Scale and TextSize, and
		// the screen scaling helper converts them.
		DeviceSizeUtil.getInstance().setPadding(
				Scale.ChangePasswordFirstToastTopPLR,
				Scale.ChangePasswordFirstToastTopPTB,
				Scale.ChangePasswordFirstToastTopPLR,
				Scale.ChangePasswordFirstToastTopPTB, tvToastInfoTop);
		DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize44,
				tvToastInfoTop);

		TextView tvToastInfo = (TextView) findViewById(R.id.tv_password_toast_bottom);
		DeviceSizeUtil.getInstance().setPadding(Scale.PasswordResetToastPL,
				Scale.PasswordResetToastPT, 0, 0, tvToastInfo);
		DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize34, tvToastInfo);

		edtPasswordNew = (EditTextNormal) findViewById(R.id.edt_password_new);
		edtPasswordConfirm = (EditTextNormal) findViewById(R.id.edt_password_confirm);

		// Both fields use password mode, and their hint strings are the same ones the toasts below
		// show when a field is empty.
		edtPasswordNew.initEditInfo(
				getString(R.string.activity_reset_password_new_password),
				BaseEditText.EditMode.Password);
		edtPasswordConfirm
				.initEditInfo(
						getString(R.string.activity_reset_password_new_password_confirm),
						BaseEditText.EditMode.Password);

		DeviceSizeUtil.getInstance()
				.setMargins(0, 0, 0, 0, edtPasswordNew);
		DeviceSizeUtil.getInstance().setMargins(0,
				Scale.NormalEdtBetweenMT, 0, 0, edtPasswordConfirm);

		btnConfirm = (ButtonNormal) findViewById(R.id.btn_confirm);
		DeviceSizeUtil.getInstance().setMargins(0,
				Scale.NormalButtonMT, 0, 0, btnConfirm);

		btnConfirm
				.initButtonInfo(
						getString(R.string.activity_change_password_first_time_confirm),
						Scale.BtnCustomThemePLR, new ControllerCallBack() {
							@Override
							public void onCallback(View v) {
								// Validation and the request both run from this button callback.
								changePassword();
							}
						});
	}

	public void changePassword() {
		String new_password = edtPasswordNew.getText();
		String re_password = edtPasswordConfirm.getText();
		Resources res = getResources();
		
		// Checks run in order and stop at the first failure, each clearing both fields; for
		// example, a 5-character new password shows the six-character toast even if the
		// confirmation is empty.
		if (new_password.length() == 0) {
			ToastUtil
					.showShortToast(res
							.getString(R.string.activity_reset_password_new_password));
			this.resetPasswordControl();
		} else if (new_password.length() < 6) {
			ToastUtil
					.showShortToast(res
							.getString(R.string.password_must_above_six));
			this.resetPasswordControl();
		} else if (re_password.length() == 0) {
			ToastUtil
					.showShortToast(res
							.getString(R.string.activity_reset_password_new_password_confirm));
			this.resetPasswordControl();
		} else if (!new_password.equals(re_password)) {
			ToastUtil
					.showShortToast(res
							.getString(R.string.activity_reset_password_not_same_password));
			this.resetPasswordControl();
		} else {
			// A JSONException while building the body is only logged, and the request is still
			// sent.
			JSONObject obj = new JSONObject();
			final String token = UserCenter.getInstance().getToken();
			try {
				obj.put("access_token", token);
				// The password goes over the network as its MD5 hash.
				obj.put("new_password", MD5Util.md5(new_password));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			NetworkService.changePasswordFirstTime(TAG, obj, new Response.Listener<JSONObject>(){
				@Override
				public void onResponse(JSONObject obj) {
					ToastUtil.showShortToast(getResources().getString(R.string.activity_change_password_first_time_change_successful));
					try {
						try {
							// A reply without data.user leaves the stored user unchanged, yet the
							// success toast has already shown and goBack still runs.
							JSONObject userObj = obj.getJSONObject("data").getJSONObject("user");
							UserCenter.getInstance().updateUser(userObj);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} catch (Exception e){
						e.printStackTrace();
					}
					goBack();
				}
				
			}, new Response.Listener<Integer>() {
				@Override
				public void onResponse(Integer response) {
					// Code 0 creates the loading dialog once and reuses it on later submits; code
					// 1 dismisses it if it exists; other codes are ignored.
					if (response == 0) {
						if (dialog == null) {
							dialog = DialogUtil
									.createLoadingDialog(
											ChangePasswordFirstTimeActivity.this,
											EHelperApplication
													.getAppContext()
													.getResources()
													.getString(R.string.submitting));
						}
						dialog.show();
			        }else if(response==1){
			        	if(dialog!=null)
			        		dialog.dismiss();
			        }
				}
			});
		}
	}
	
	private void resetPasswordControl() {
		// Clears both fields so the user types them again after any failed check.
		edtPasswordNew.clearText();
		edtPasswordConfirm.clearText();
	}
	@Override
	protected void onDestroy() {
		// Cancels this screen's tagged requests before the base class teardown runs.
		NewHttpManager.getInstance().cancelByTag(TAG);
		super.onDestroy();
	}
}
