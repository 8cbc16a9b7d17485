// Stand-in for the maker's helper library (com.tiger.libs), which no registry serves; written from
// the app's callers: logs through android.util.Log.
package com.tiger.libs.utils;

import android.util.Log;

public class LogUtil {
    private static final String TAG = "parent";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
