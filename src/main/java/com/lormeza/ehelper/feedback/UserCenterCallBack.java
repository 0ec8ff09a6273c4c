/*
 * Callback reporting two flags: whether user info changed and whether new messages arrived.
 */
package com.lormeza.ehelper.feedback;

/**
 * 用户中心接口回调
 */
public interface UserCenterCallBack {
    void onCallback(boolean userInfoUpdate, boolean newMessage);
}
