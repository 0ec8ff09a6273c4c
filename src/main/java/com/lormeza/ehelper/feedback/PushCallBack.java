/*
 * Parameterless callback used to notify a listener of a push event.
 */
package com.lormeza.ehelper.feedback;

/**
 * 推送通知回调
 */
public interface PushCallBack {
    void onCallback();
}
