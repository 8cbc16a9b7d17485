// Stand-in for the push service's Android client (cn.jpush.android.api), which no registry serves;
// written from the app's callers. It receives nothing: it logs the alias it is given.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    public static final String TAG = "JPushInterface";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static void setDebugMode(boolean debug) {
        Log.i(TAG, "debug mode " + debug);
    }

    public static void init(Context context) {
        Log.i(TAG, "init " + context.getPackageName());
    }

    /**
     * Only logs; the real client registers the alias with the push service.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        Log.i(TAG, "alias " + sequence + " " + alias);
    }
}
