package com.lormeza.ehelper.util;

import android.util.Log;

/**
 * Debug log that accepts a null message (raw JavaScript arguments are logged as they come).
 */
public class CusLog {

    public static void d(String tag, String msg) {
        // Log.d throws on a null message; String.valueOf turns null into "null".
        Log.d(tag, String.valueOf(msg));
    }
}
