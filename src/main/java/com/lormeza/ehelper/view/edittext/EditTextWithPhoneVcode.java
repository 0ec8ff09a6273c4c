/*
 * Pairs a phone-number field with an image captcha and enables a separate captcha button only when
 * both are right. Construction inflates the layout, finds and scales the views, generates a
 * five-character code and loads its image, then attaches watchers to both fields. Each edit checks
 * whether the phone is valid and the typed code matches the current code, then enables or disables
 * the button, except while it is in its timed state. Tapping the image generates a new code.
 * addTextChangedListener must supply the button before the user types, since the watchers use it
 * without a null check.
 */
package com.lormeza.ehelper.view.edittext;

import android.content.Context;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.constants.Constants;
import com.lormeza.ehelper.constants.Scale;
import com.lormeza.ehelper.util.StringUtil;
import com.lormeza.ehelper.view.button.ButtonCaptcha;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zhy.android.screenscale.DeviceSizeUtil;
import com.zhy.android.screenscale.TextSize;

public class EditTextWithPhoneVcode extends LinearLayout implements View.OnClickListener {

	//控件声明
	private LinearLayout lllayout;
	private LinearLayout llPhone;
	private EditText edtPhone;
	private RelativeLayout rlVcode;
	private SimpleDraweeView frescoView;
	private EditText edtVcode;
	private ButtonCaptcha btnCaptcha;
	private Context mContext;
	/**
	 * Holds the current expected code; the constructor replaces this initial value through
	 * requestVCode, and every tap on the image replaces it again.
	 */
	private String code = "nvcsp";

	/**
	 * Inflates nothing and sets up no views or watchers.
	 */
	public EditTextWithPhoneVcode(Context context) {
		super(context);
	}

	public EditTextWithPhoneVcode(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initLayout(context,R.layout.item_phone_vcode); //布局
	}

	/** 基本布局 */
	protected void initLayout(Context context,int layout) {
		LayoutInflater.from(context).inflate(layout, this, true);
		initView();
		initSize();
		requestVCode();
		appendTextChangedListener();
	}

	/** 基本视图 */
	private void initView(){

		//布局
		lllayout = (LinearLayout)findViewById(R.id.ll_phone_vcode);
		llPhone = (LinearLayout)lllayout.findViewById(R.id.ll_phone);
		rlVcode = (RelativeLayout)lllayout.findViewById(R.id.rl_vcode);

		// Looked up inside llPhone, so the id edt_custom resolves within the phone row.
		edtPhone = (EditText)llPhone.findViewById(R.id.edt_custom);
		edtPhone.setHint(getResources().getString(R.string.register_phone_num_hint));

		frescoView = (SimpleDraweeView)rlVcode.findViewById(R.id.fresco_view);
		edtVcode = (EditText)rlVcode.findViewById(R.id.edt_vcode);
		edtVcode.setHint(getResources().getString(R.string.activity_forgot_password_vcode));

		frescoView.setOnClickListener(this);
	}

	/** 默认状态设置大小操作 */
	private void initSize() {

		DeviceSizeUtil.getInstance().setMargins(0, Scale.NormalEdtFirstMT,0,0, llPhone);
		DeviceSizeUtil.getInstance().setMargins(0, Scale.NormalEdtBetweenMT, 0, 0, rlVcode);

		DeviceSizeUtil.getInstance().setTextSize(TextSize.TSSize48,edtPhone,edtVcode);
		DeviceSizeUtil.getInstance().setHeight(Scale.EdtCustomH,llPhone,rlVcode);
		DeviceSizeUtil.getInstance().setPadding(Scale.EdtCustomPL,0,0,0,edtPhone,edtVcode);
		DeviceSizeUtil.getInstance().setPadding(Scale.NormalEdtMLR,0,Scale.NormalEdtMLR,0, lllayout);

		DeviceSizeUtil.getInstance().setWidth(Scale.ForgotPasswordCaptchaW,frescoView);
		DeviceSizeUtil.getInstance().setMargins(Scale.NormalEdtMLR,0,0,0,frescoView);
	}

	/** 添加按钮监听 */
	public void addTextChangedListener(ButtonCaptcha button) {
		// Only stores the button; the watchers read it on every edit, so this must run before any
		// text change, and it does not recompute the button state itself.
		btnCaptcha = button;
	}

	/**
	 * 获取验证码
	*/
	public void requestVCode() {
		code = StringUtil.quickRandom(5);
		// The generated code is sent as the vcode query parameter of the image request, and the
		// same value stays in code for the comparison in the watchers.
		String url = Constants.BaseUrl + Constants.Vcode + "?vcode=" + code;
		Uri uri = Uri.parse(url);
		frescoView.setImageURI(uri);
	}

	/**
	 * 添加事件--验证码和手机号须判断可点击
	 */
	public void appendTextChangedListener() {

		edtVcode.addTextChangedListener(new TextWatcher() {
			private  CharSequence content;
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				content = charSequence;
			}
			@Override
			public void afterTextChanged(Editable editable) {

				// While isInTimeCount is true the button is left alone; otherwise it is enabled
				// only when the trimmed phone passes isMobileValid and the trimmed code equals
				// code ignoring case, e.g. typed "ab3x9" matches a code of "Ab3X9".
				if(!btnCaptcha.isInTimeCount()){

					String svcode = edtVcode.getText().toString().trim();
					String sphone = edtPhone.getText().toString().trim();

					if (StringUtil.isMobileValid(sphone) && svcode.equalsIgnoreCase(code)) {
						btnCaptcha.setTextColor(R.color.theme_color);
						btnCaptcha.btnClickAble();
					} else {
						btnCaptcha.setTextColor(R.color.hint_color_gray);
						btnCaptcha.btnUnClickAble();
					}
				}
			}
		});

		// Runs the same check as the code watcher, so editing either field updates the button; a
		// new image from a tap does not update it until the next edit.
		edtPhone.addTextChangedListener(new TextWatcher() {
			private CharSequence content;
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}
			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				content = charSequence;
			}
			@Override
			public void afterTextChanged(Editable editable) {

				if(!btnCaptcha.isInTimeCount()){

					String svcode = edtVcode.getText().toString().trim();
					String sphone = edtPhone.getText().toString().trim();

					if (StringUtil.isMobileValid(sphone) && svcode.equalsIgnoreCase(code)) {
						btnCaptcha.setTextColor(R.color.theme_color);
						btnCaptcha.btnClickAble();
					} else {
						btnCaptcha.setTextColor(R.color.hint_color_gray);
						btnCaptcha.btnUnClickAble();
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.fresco_view) {
			requestVCode();
		}
	}
}
