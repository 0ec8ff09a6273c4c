package com.lormeza.ehelper.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.lormeza.ehelper.app.EHelperApplication;

/**
 * The app's version and the device's identity.
 */
public class DeviceUtil {

    /** The app's versionName. */
    public static String getAppVersion() {
        Context context = EHelperApplication.getAppContext();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName is null when the manifest sets none.
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // "" instead of null; getAppName_Version then shows "name v".
            return "";
        }
    }

    /** The app's name and version for display, e.g. "E-Helper v1.0.0". */
    public static String getAppName_Version() {
        Context context = EHelperApplication.getAppContext();
        // The label declared in the manifest, resolved for the current locale.
        String name = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        return name + " v" + getAppVersion();
    }

    /** A stable identifier of this device (the Android ID). */
    public static String getDeviceInfo(Context context) {
        // Changes after a factory reset.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
