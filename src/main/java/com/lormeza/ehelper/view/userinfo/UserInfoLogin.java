/*
 * Logged-in user info view; it adds nothing to BaseUserInfo and only forwards both constructors.
 */
package com.lormeza.ehelper.view.userinfo;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 用户信息（登录状态下）
 */
public class UserInfoLogin extends BaseUserInfo {

	public UserInfoLogin(Context context) {
		super(context);
	}

	public UserInfoLogin(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
