/*
 * Turns a captcha button on or off as phone number text changes. onTextChanged keeps the current
 * text, and afterTextChanged checks it with StringUtil.isMobileValid, then sets the colour and
 * clickability.
 */
package com.lormeza.ehelper.helper.watch;

import android.text.Editable;
import android.text.TextWatcher;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.util.StringUtil;
import com.lormeza.ehelper.view.button.ButtonCaptcha;

/**
 * 手机号码编辑框监听器
 */
public class PhoneTextWatcher implements TextWatcher {
    private ButtonCaptcha btnCaptcha;
    private CharSequence phoneNum;

    public PhoneTextWatcher(ButtonCaptcha btnCaptcha) {
        this.btnCaptcha = btnCaptcha;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // Kept for afterTextChanged, which gets an Editable and reads this stored text instead.
        phoneNum = charSequence;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // While a countdown runs, the button's disabled state is left alone even if the number
        // becomes valid.
        if (btnCaptcha.isInTimeCount()) {
            return;
        }
        //edittext输入的内容是否合法
        boolean isValid = StringUtil.isMobileValid(phoneNum.toString());
        if (isValid) {
            btnCaptcha.setTextColor(R.color.theme_color);
            btnCaptcha.btnClickAble();
        } else {

            btnCaptcha.setTextColor(R.color.hint_color_gray);
            btnCaptcha.btnUnClickAble();
        }
    }
}
