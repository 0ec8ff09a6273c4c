/*
 * Callback receiving a JavaScript callback function name and its parameter string.
 */
package com.lormeza.ehelper.feedback;

/**
 * 按钮点击事件回调
 */
public interface FButtonCallback {
    void onCall(String jsCallbackFunc, String jsCallbackParams);
}
