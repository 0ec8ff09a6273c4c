/*
 * Phone input field whose captcha button is driven by a PhoneTextWatcher attached to the inner
 * EditText.
 */
package com.lormeza.ehelper.view.edittext;

import android.content.Context;
import android.util.AttributeSet;

import com.lormeza.ehelper.helper.watch.PhoneTextWatcher;
import com.lormeza.ehelper.view.button.ButtonCaptcha;

public class EditTextWithPhoneWatch extends BaseEditText {

	//控件声明
	private PhoneTextWatcher watcher;

	public EditTextWithPhoneWatch(Context context) {
		super(context);
	}

	public EditTextWithPhoneWatch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 添加按钮监听 */
	public void addTextChangedListener(ButtonCaptcha button) {
		// Each call attaches another watcher without removing earlier ones, and the field keeps
		// only the newest; edtCustom is only set by the attribute constructor.
		watcher = new PhoneTextWatcher(button);
		edtCustom.addTextChangedListener(watcher);
	}
}
