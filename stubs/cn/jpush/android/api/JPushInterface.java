package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for JPush's JPushInterface (the push service's client API). JPush is not served here, so
 * this keeps what the app asks of it on the device: the registration id that the app reports to
 * its server, and whether push is stopped or running. Both are kept in the app's own preferences,
 * as the service keeps them across restarts. There is no push connection: a message that the
 * server side pushes is handed to the app the way its manifest says, by a broadcast to the app's
 * own receiver declared there.
 */
public class JPushInterface {

    /**
     * Broadcast actions of a pushed message, to which the app's receiver listens (its manifest
     * entry names them), and the extra that carries the message's own JSON payload.
     */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String PREFERENCES = "jpush_stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_PUSH_STOPPED = "push_stopped";

    /**
     * The id this install is known by to the push service. It is handed out on first use and stays
     * the same afterwards.
     */
    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences preferences = preferences(context);
        String registrationId = preferences.getString(KEY_REGISTRATION_ID, null);
        // The id is made here at once on the device; the real JPush gets it from its server when
        // the install registers.
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            preferences.edit().putString(KEY_REGISTRATION_ID, registrationId).commit();
        }
        return registrationId;
    }

    /**
     * Usage statistics when a screen is shown; the stand-in collects none.
     */
    public static void onResume(Context context) {
    }

    /**
     * Usage statistics when a screen is left; the stand-in collects none.
     */
    public static void onPause(Context context) {
    }

    /**
     * No pushed message reaches the app until {@link #resumePush} is called.
     */
    public static void stopPush(Context context) {
        preferences(context).edit().putBoolean(KEY_PUSH_STOPPED, true).commit();
    }

    public static void resumePush(Context context) {
        preferences(context).edit().putBoolean(KEY_PUSH_STOPPED, false).commit();
    }

    public static boolean isPushStopped(Context context) {
        return preferences(context).getBoolean(KEY_PUSH_STOPPED, false);
    }

    /**
     * What the push service does on the device when a push for this install arrives (a received
     * action) or the user taps its notification (ACTION_NOTIFICATION_OPENED): it broadcasts the
     * action to the app's own receiver, with the app's package as category and the push's extras
     * JSON under EXTRA_EXTRA, to holders of the app's JPUSH_MESSAGE permission. Nothing is
     * delivered while push is stopped.
     */
    public static void deliver(Context context, String action, String extrasJson) {
        if (isPushStopped(context)) {
            return;
        }
        String packageName = context.getPackageName();
        Intent intent = new Intent(action);
        intent.addCategory(packageName);
        intent.setPackage(packageName);
        intent.putExtra(EXTRA_EXTRA, extrasJson);
        context.sendBroadcast(intent, packageName + ".permission.JPUSH_MESSAGE");
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
