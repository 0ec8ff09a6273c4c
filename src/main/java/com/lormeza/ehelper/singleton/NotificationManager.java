package com.lormeza.ehelper.singleton;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.lormeza.ehelper.feedback.PushCallBack;
import com.lormeza.ehelper.feedback.UpdateNewFlagCallBack;
import com.lormeza.ehelper.util.CusLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's own push hub (not android.app.NotificationManager). The push service's broadcasts
 * reach it through {@link Receiver}; the extras JSON of a push is
 * {"type": 0 message / 1 new exploration content, "user_gid", "gid" (message), "title"}.
 * A received message is handed to the message list, new content to the exploration tab; an opened
 * notification is kept for MainActivity, which opens the message detail page.
 */
public class NotificationManager {

    private static final String TAG = NotificationManager.class.getName();

    private static final int TYPE_MESSAGE = 0;
    private static final int TYPE_EXPLORATION = 1;

    private PushCallBack pushCallback;
    private UpdateNewFlagCallBack newFlagCallBack;
    private UpdateNewFlagCallBack explorationNewCallback;

    // an opened notification not yet taken by MainActivity
    private boolean isNotification = false;
    /**
     * Stays -1 until a notification has been opened.
     */
    private int type = -1;
    private String userGID;
    /**
     * Non-null from the start, so getBundle never returns null, even before any notification.
     */
    private Bundle bundle = new Bundle();

    private NotificationManager() {
    }

    private static class SingletonHolder {
        private static NotificationManager instance = new NotificationManager();
    }

    public static NotificationManager getInstance() {
        return SingletonHolder.instance;
    }

    public void setPushCallback(PushCallBack pushCallback) {
        this.pushCallback = pushCallback;
    }

    public void setNewFlagCallBack(UpdateNewFlagCallBack newFlagCallBack) {
        this.newFlagCallBack = newFlagCallBack;
    }

    public void setExplorationNewCallback(UpdateNewFlagCallBack explorationNewCallback) {
        this.explorationNewCallback = explorationNewCallback;
    }

    /**
     * True once for a notification the user opened while no main screen was listening; the payload
     * stays readable through getType, getUserGID and getBundle.
     */
    public boolean isNotification() {
        // Reading clears the flag, so a second check does not open the same notification again.
        boolean pending = isNotification;
        isNotification = false;
        return pending;
    }

    public int getType() {
        return type;
    }

    public String getUserGID() {
        return userGID;
    }

    /**
     * Extras for MessageDetailsWebActivity: KeyWebGID and KeyWebTitle.
     */
    public Bundle getBundle() {
        return bundle;
    }

    /**
     * A push arrived: a message goes to the message list (its gid), new content to the
     * exploration tab.
     */
    void onReceived(JSONObject extras) {
        // A missing or non-numeric type counts as a message.
        int pushType = extras.optInt("type", TYPE_MESSAGE);
        if (pushType == TYPE_MESSAGE) {
            if (newFlagCallBack != null) {
                // optString gives "" rather than null when gid is missing.
                newFlagCallBack.onCallback(extras.optString("gid"));
            }
        } else if (pushType == TYPE_EXPLORATION) {
            // Any type other than 0 or 1 is ignored.
            if (explorationNewCallback != null) {
                explorationNewCallback.onCallback(true);
            }
        }
    }

    /**
     * The user opened a notification: its payload is kept; a running main screen is told at once,
     * otherwise the app is started and MainActivity finds it through isNotification.
     */
    void onOpened(Context context, JSONObject extras) {
        type = extras.optInt("type", TYPE_MESSAGE);
        userGID = extras.optString("user_gid");
        // A fresh Bundle each time, so no key from an earlier notification carries over. A Bundle
        // already handed out keeps its old values.
        bundle = new Bundle();
        bundle.putString("KeyWebGID", extras.optString("gid"));
        bundle.putString("KeyWebTitle", extras.optString("title"));
        if (pushCallback != null) {
            // Cleared so that a flag left from an earlier opening does not make MainActivity open
            // a page a second time.
            isNotification = false;
            pushCallback.onCallback();
        } else {
            isNotification = true;
            // The app's own launcher intent. It is null when the package has no launcher activity,
            // and then nothing is started.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch != null) {
                // Required because the receiver's context is not an activity.
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launch);
            }
        }
    }

    /**
     * Receives the push service's broadcasts (declared in the manifest).
     */
    public static class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            String action = intent.getAction();
            JSONObject obj;
            try {
                String extraStr = extras == null ? null : extras.getString(JPushInterface.EXTRA_EXTRA);
                // Missing extras parse as an empty object, so the type and field defaults still
                // apply.
                obj = new JSONObject(extraStr == null ? "{}" : extraStr);
            } catch (JSONException e) {
                CusLog.d(TAG, "bad push extras: " + e.getMessage());
                // Malformed extras drop the whole broadcast; no callback runs.
                return;
            }
            // A custom message and a displayed notification are both treated as a received push.
            if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)
                    || JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
                NotificationManager.getInstance().onReceived(obj);
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
                NotificationManager.getInstance().onOpened(context, obj);
            }
        }
    }
}
