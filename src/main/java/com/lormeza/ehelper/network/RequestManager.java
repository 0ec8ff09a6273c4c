package com.lormeza.ehelper.network;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lormeza.ehelper.app.EHelperApplication;

/**
 * The Volley queue of the older network manager (HttpManager), made on first use.
 */
public class RequestManager {

    private static RequestQueue mRequestQueue;

    /**
     * Synchronized so two threads cannot each create a queue. The application context keeps the
     * queue free of any activity.
     */
    public static synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(EHelperApplication.getAppContext());
        }
        return mRequestQueue;
    }
}
