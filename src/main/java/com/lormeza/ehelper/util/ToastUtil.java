/*
 * Shows short toasts, either with the application context taken from EHelperApplication or with a
 * given activity. The exit and network-error forms load a string resource and pass it on to the
 * plain forms.
 */
package com.lormeza.ehelper.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.app.EHelperApplication;

/**
 * Short toasts; the forms without a context use the application context.
 */
public class ToastUtil {

    public static void showShortToast(String msg) {
        Toast.makeText(EHelperApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(String msg, int gravity) {
        Toast toast = Toast.makeText(EHelperApplication.getAppContext(), msg, Toast.LENGTH_SHORT);
        // The gravity is applied with zero x and y offsets; showCenterShortToast passes
        // Gravity.CENTER.
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    public static void showShortToast(Activity activity, String msg) {
        // Uses the given activity as the toast's context instead of the application context.
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showCenterShortToast(String msg) {
        showShortToast(msg, Gravity.CENTER);
    }

    /** The "press Back again to exit" hint. */
    public static void showShortToastExit() {
        Context context = EHelperApplication.getAppContext();
        // The text comes from a string resource and is shown at the default toast position.
        showShortToast(context.getString(R.string.toast_press_again_to_exit));
    }

    public static void showNetworkErrorToast() {
        Context context = EHelperApplication.getAppContext();
        showShortToast(context.getString(R.string.no_network_connection_toast));
    }

    public static void showNetworkErrorToast(Activity activity) {
        // The message is resolved through the activity's own resources, not through the
        // application context.
        showShortToast(activity, activity.getString(R.string.no_network_connection_toast));
    }
}
