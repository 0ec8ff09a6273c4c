/*
 * Keeps one shared helper that measures the status bar height once and tints an activity's status
 * bar. The height is read on first use by looking up the platform's internal status_bar_height
 * dimension through reflection, and stays 0 if that fails. The colored setSystemBar also makes the
 * window's status bar translucent on KitKat and later when a height was found, and records this in
 * a flag callers can read. The no-argument version skips translucency and tints black. Both
 * versions tint through SystemBarTintManager.
 */
package com.lormeza.ehelper.view.systembar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.lormeza.ehelper.R;
import com.lormeza.ehelper.app.EHelperApplication;

public class StatusBarHelper {

    private boolean isSetStatusBar = false;
    private int statusBarHeight = 0;

    public static StatusBarHelper getInstance() {
        return SingletonHolder.instance;
    }

    private StatusBarHelper() {
        // The field is still 0 here, so the height is measured once, when the single instance is
        // built.
        if (statusBarHeight == 0) {
            statusBarHeight = initStatusBarHeight();
        }
    }

    /**
     * The holder class loads on the first getInstance call, so the instance is created lazily and
     * class initialization guards it across threads.
     */
    private static class SingletonHolder {
        private static StatusBarHelper instance = new StatusBarHelper();
    }

    public void setSystemBar(Activity activity, int colorRid) {
        initSystemBar(activity, colorRid, false);
    }

    public void setSystemBar(Activity activity) {
        initSystemBar(activity, R.color.black, true);
    }

    public boolean getIsNeedSetStatusBar() {
        return isSetStatusBar;
    }

    public int getStatusBarHeight() {
        return statusBarHeight;
    }

    private void initSystemBar(Activity activity, int colorRid, boolean isDef) {

        // Translucency needs a measured height and a caller-chosen color. Once isSetStatusBar is
        // set it is never cleared, even for later activities.
        if (statusBarHeight > 0 && !isDef) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                setTranslucentStatus(activity, true);
                isSetStatusBar = true;
            }
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(activity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(colorRid);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * This needs EHelperApplication.mInstance to exist before the first getInstance call. Any
     * failure is printed and yields 0.
     */
    private int initStatusBarHeight() {
        int sbar = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            // The static field holds a resource id, turned into an int through its string form and
            // then resolved to pixels.
            int x = Integer.parseInt(c.getField("status_bar_height").get(obj).toString());
            sbar = EHelperApplication.mInstance.getResources().getDimensionPixelSize(x);

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return sbar;
    }
}
