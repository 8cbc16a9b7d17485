// Stand-in for the IM UI kit and its hosted IM service (com.tencent.qcloud.tim.uikit), which no
// registry serves; written from the app's callers, its data kept in memory (IMData).
package com.tencent.qcloud.tim.uikit;

import android.content.Context;
import android.util.Log;

public class TUIKit {
    private static final String TAG = "TUIKit";
    private static int sdkAppId;
    private static String loginUser;

    public static void init(Context context, int sdkAppId) {
        TUIKit.sdkAppId = sdkAppId;
        Log.i(TAG, "init " + sdkAppId);
    }

    /**
     * Ignores userSig and logs in at once; the real service checks that signature first.
     */
    public static void login(String userId, String userSig) {
        loginUser = userId;
        Log.i(TAG, "login " + userId + " on " + sdkAppId);
    }

    /** the logged-in user id, null when logged out */
    public static String getLoginUser() {
        return loginUser;
    }

    public static void unInit() {
        loginUser = null;
        sdkAppId = 0;
        Log.i(TAG, "unInit");
    }
}
