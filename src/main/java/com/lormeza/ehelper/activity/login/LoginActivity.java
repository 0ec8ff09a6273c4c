/*
 * Signs in with an account name and password, and links to the forgot-password and registration
 * screens. initView binds the two inputs and buttons. The login button runs toLogin, which hides
 * the keyboard, validates the fields, opens the progress dialog and then calls the inherited
 * login, whose callbacks close the dialog. Requests carry TAG and are cancelled in onDestroy.
 */
package com.lormeza.ehelper.activity.login;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.app.EHelperApplication;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.feedback.ControllerCallBack;
import com.lormeza.ehelper.network.NewHttpManager;
import com.lormeza.ehelper.util.ActivityUtil;
import com.lormeza.ehelper.util.StringUtil;
import com.lormeza.ehelper.util.ToastUtil;
import com.lormeza.ehelper.view.button.ButtonNormal;
import com.lormeza.ehelper.view.button.ButtonWhiteWithBorder;
import com.lormeza.ehelper.view.edittext.BaseEditText;
import com.lormeza.ehelper.view.edittext.EditTextNormal;
import com.lormeza.ehelper.view.systembar.StatusBarHelper;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

/**
 * Login Activity
 * 
 */
public class LoginActivity extends BaseLoginActivity implements View.OnClickListener {
	/**
	 * Matches the base class's runtime TAG, so the cancel in onDestroy covers the inherited login
	 * request.
	 */
	private static String TAG = LoginActivity.class.getName();

	private EditTextNormal edtUserName;
	private EditTextNormal edtPassword;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		initView();
	}

	@Override
	protected void changeSystemStatus() {
		StatusBarHelper.getInstance().setSystemBar(this, R.color.theme_color);
	}

	@Override
	public void onClick(View v) {
		// Only the forgot-password text routes here; any other id falls through to the empty
		// default.
		switch (v.getId()) {
			/** 忘记密码 */
			case R.id.tv_forgot_pw:
				ActivityUtil.startActivityWithoutDismiss(this, ForgotPasswordActivity.class);
				break;
	
			default:
				break;
		}
	}
	
	public void initView() {
		if(titleBar != null) {
			// Unlike the other two screens, no click listener is attached to the title bar here.
			titleBar.setText("", getString(R.string.activity_login_title), "");
		}
		
		edtUserName = (EditTextNormal)findViewById(R.id.edt_username);
		edtPassword = (EditTextNormal)findViewById(R.id.edt_password);
		
		edtUserName.initEditInfo(getString(R.string.account_hint), BaseEditText.EditMode.English);
		edtPassword.initEditInfo(getString(R.string.password_hint), BaseEditText.EditMode.Password);
		
		DeviceSizeUtil.getInstance().setMargins(0, Scale.NormalEdtFirstMT, 0, 0, edtUserName);
		DeviceSizeUtil.getInstance().setMargins(0, Scale.NormalEdtBetweenMT, 0, 0, edtPassword);
		
		/** 忘记密码 */
		TextView tvForgotPassword = (TextView) findViewById(R.id.tv_forgot_pw);
		DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize50, tvForgotPassword);
		DeviceSizeUtil.getInstance().setMargins(0, Scale.LoginForgotPasswordMT, Scale.LoginForgotPasswordMR, 0, tvForgotPassword);
		tvForgotPassword.setOnClickListener(this);

		/** 登录按钮 */
		ButtonNormal btnLogin= (ButtonNormal) findViewById(R.id.btn_login);
		DeviceSizeUtil.getInstance().setMargins(0, Scale.NormalButtonMT, 0, 0, btnLogin);
		btnLogin.initButtonInfo(getString(R.string.btn_login), Scale.BtnCustomThemePLR, new ControllerCallBack() {
			@Override
			public void onCallback(View v) {
				toLogin(v);
			}
		});
		
		/** 注册按钮 */
		ButtonWhiteWithBorder btnRegister = (ButtonWhiteWithBorder) findViewById(R.id.btn_register);
		DeviceSizeUtil.getInstance().setMargins(0, Scale.RegisterBtnMT, 0, 0, btnRegister);
		btnRegister.initButtonInfo(getString(R.string.register_none_school_uses), Scale.BtnCustomThemePLR, new ControllerCallBack() {
			@Override
			public void onCallback(View v) {
				ActivityUtil.startActivityWithoutDismiss(LoginActivity.this, RegisterActivity.class);
			}
		});
	}

	/**
	 * 登录
	 *
	 * @param v
	 */
	private void toLogin(View v) {
		// Uses the clicked button's window token to close the soft keyboard before any toast or
		// dialog appears.
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);

		String account = edtUserName.getText();
		String password = edtPassword.getText();

		Resources res = getResources();

		//用户名非空验证
		if (account.length() == 0) {
			ToastUtil.showShortToast(res.getString(R.string.error_no_username));
			return;
		}

		//用户名非法字符检验
		if(StringUtil.loginNameFilter(account)) {
			ToastUtil.showShortToast(res.getString(R.string.error_no_exist_invalid_str));
			return;
		}

		//密码非空验证
		if (password.length() == 0) {
			ToastUtil.showShortToast(res.getString(R.string.error_no_password));
			return;
		}

		// The dialog is opened before login, and both of login's listeners hide it.
		showProcessDialog(EHelperApplication.getAppContext().getResources().getString(R.string.logining));
		login(account, password);
	}

	@Override
	protected void onDestroy() {
		//取消Volley
		NewHttpManager.getInstance().cancelByTag(TAG);
		super.onDestroy();
	}
}
