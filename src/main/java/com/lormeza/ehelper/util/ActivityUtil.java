package com.lormeza.ehelper.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.lormeza.ehelper.activity.login.LoginActivity;
import com.lormeza.ehelper.singleton.UserCenter;

import java.io.File;
import java.util.ArrayList;

/**
 * Activity navigation helpers.
 */
public class ActivityUtil {

    /** Request code of every start made through startActivityResultWithoutDismiss. */
    public static final int REQUEST_CODE = 100;

    /**
     * Starts the activity with a fade and finishes the caller.
     */
    public static void fadeInActivity(Activity activity, Class<?> cls) {
        Intent intent = new Intent(activity, cls);
        activity.startActivity(intent);
        // Must come right after startActivity to apply to this transition.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        activity.finish();
    }

    /**
     * Starts the activity as the root of a new task, clearing every activity of the old one.
     * Works with the application context too.
     */
    public static void startNewStackActivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        // NEW_TASK is required for a non-activity context. CLEAR_TASK only takes effect together
        // with it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    /**
     * Goes back to the login screen on a fresh task and closes the caller.
     */
    public static void logout(Activity activity) {
        startNewStackActivity(activity, LoginActivity.class);
        activity.finish();
    }

    public static void startActivityWithoutDismiss(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    public static void startActivityWithoutDismiss(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    /**
     * Starts for a result through the fragment, so the result comes back to the fragment's
     * onActivityResult.
     */
    public static void startActivityWithoutDismiss(Fragment fragment, Class<?> cls, Bundle bundle, int requestCode) {
        // The fragment must be attached; with a null activity, building the Intent throws.
        Intent intent = new Intent(fragment.getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startActivityResultWithoutDismiss(Activity activity, Class<?> cls) {
        // Every start made this way uses the same REQUEST_CODE, so onActivityResult cannot tell
        // them apart by code.
        activity.startActivityForResult(new Intent(activity, cls), REQUEST_CODE);
    }

    public static void startActivityResultWithoutDismiss(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * The photos the system camera saved since the current user started it (the time stored
     * under "startToTakePhoto"), oldest first. Empty when there are none.
     */
    public static ArrayList<String> getSystemCameraPhotos(Activity activity) {
        ArrayList<String> photos = new ArrayList<String>();
        // The start time is stored per user. With none stored, the default "0" selects every photo
        // on the device.
        String start = StorageUtil.getString(activity, UserCenter.getInstance().getUserGID(),
                "startToTakePhoto", "0");
        long startSeconds;
        try {
            // The stored value is in milliseconds, but DATE_ADDED counts seconds: 1473662400123
            // becomes 1473662400.
            startSeconds = Long.parseLong(start) / 1000;
        } catch (NumberFormatException e) {
            // An unparseable value also selects every photo.
            startSeconds = 0;
        }
        // ">=" keeps photos saved in the same second the camera was started.
        Cursor cursor = activity.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.DATE_ADDED + ">=?",
                new String[]{String.valueOf(startSeconds)},
                MediaStore.Images.Media.DATE_ADDED + " ASC");
        if (cursor != null) {
            try {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                while (cursor.moveToNext()) {
                    String path = cursor.getString(column);
                    // Rows can outlive their files, so paths that no longer exist are skipped.
                    if (path != null && new File(path).exists()) {
                        photos.add(path);
                    }
                }
            } finally {
                // Closed even when reading throws.
                cursor.close();
            }
        }
        return photos;
    }
}
