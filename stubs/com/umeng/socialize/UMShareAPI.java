package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Umeng share's UMShareAPI. Umeng share is not served here and there are no social
 * apps on this host, so no share ever opens another app's screen.
 */
public class UMShareAPI {

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Activities hand every result to the share service, for the result of a social app's screen.
     * No social app's screen is ever started here, so there is never such a result to take.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
