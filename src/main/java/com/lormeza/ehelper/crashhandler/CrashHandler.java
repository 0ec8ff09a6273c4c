package com.lormeza.ehelper.crashhandler;

import android.content.Context;
import android.os.Build;

import com.android.volley.Response;
import com.lormeza.ehelper.model.LogInfo;
import com.lormeza.ehelper.network.NetworkService;
import com.lormeza.ehelper.orm.impl.LogInfoDaoImpl;
import com.lormeza.ehelper.singleton.UserCenter;
import com.lormeza.ehelper.util.DateUtil;
import com.lormeza.ehelper.util.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

/**
 * Catches uncaught exceptions: each crash is stored as a LogInfo row of the logged-in user, then
 * the previous handler ends the process as usual. After the next login sendCrashInfo() posts the
 * stored crashes to the feedback endpoint and removes each one the server accepted.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";

    /** The feedback "type" of a crash report (user feedback is "1"). */
    private static final String CRASH_TYPE = "2";

    /**
     * Created on first call under the class lock, so all callers share one handler.
     */
    private static CrashHandler mInstance;

    private Context mContext;

    private Thread.UncaughtExceptionHandler mDefaultHandler;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (mInstance == null) {
            mInstance = new CrashHandler();
        }
        return mInstance;
    }

    /** Installs this handler in front of the current default one. */
    public void init(Context context) {
        // The handler lives as long as the process, so it keeps only the application context and
        // never holds an activity.
        mContext = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init finds this handler already installed; saving it as the previous handler
        // would make uncaughtException call itself without end.
        if (current != this) {
            mDefaultHandler = current;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            saveCrashInfo(thread, ex);
        } catch (Throwable t) {
            // storing must never hide the original crash
            t.printStackTrace();
        }
        // With no previous handler the crash is only stored, and nothing else runs here.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Thread thread, Throwable ex) {
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        // The thread name becomes the first line of the stored content, followed by the stack
        // trace.
        printWriter.println("Thread: " + thread.getName());
        ex.printStackTrace(printWriter);
        printWriter.close();

        LogInfo logInfo = new LogInfo();
        // Needs a current user. Any exception here is caught by uncaughtException, so that crash
        // is printed but not stored.
        logInfo.setUserId(UserCenter.getInstance().getUser().getId());
        logInfo.setContent(writer.toString());
        logInfo.setCreatedAt(DateUtil.getSystemTime());
        // This write runs on the crashing thread before the previous handler ends the process. The
        // crash is stored here and sent later.
        LogInfoDaoImpl.getInstance(mContext).create(logInfo);
    }

    /**
     * Sends every stored crash of the current user, one request each; a crash is removed once
     * the server accepted it, and kept for the next time otherwise.
     */
    public void sendCrashInfo() {
        long userId = UserCenter.getInstance().getUser().getId();
        List<LogInfo> logs = LogInfoDaoImpl.getInstance(mContext).listByUserId(userId);
        String token = UserCenter.getInstance().getToken();
        // One request per stored row. An empty list sends nothing.
        for (final LogInfo logInfo : logs) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("access_token", token);
                obj.put("end_identity", getDeviceDescription());
                // The stored time, then the thread line and stack trace.
                obj.put("message", logInfo.getCreatedAt() + "\n" + logInfo.getContent());
                obj.put("version", DeviceUtil.getAppVersion());
                obj.put("type", CRASH_TYPE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            NetworkService.sendCrashReport(TAG, obj, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Each listener captures its own row, so each reply deletes only the crash it
                    // carried. There is no error listener, so a failed send keeps the row.
                    LogInfoDaoImpl.getInstance(mContext).delete(logInfo);
                }
            }, null);
        }
    }

    private String getDeviceDescription() {
        return "Android Mobile"
                + "\n OS API Level: " + Build.VERSION.SDK_INT
                + "\n Device: " + Build.DEVICE
                + "\n Model (and Product): " + Build.MODEL + " (" + Build.PRODUCT + ")";
    }
}
