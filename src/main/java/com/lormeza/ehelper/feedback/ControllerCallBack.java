/*
 * Callback that passes a single View to its listener when invoked.
 */
package com.lormeza.ehelper.feedback;

import android.view.View;

/**
 * 布局控制回调
 */
public interface ControllerCallBack {
    void onCallback(View v);
}
