// Stand-in for the IM UI kit and its hosted IM service (com.tencent.qcloud.tim.uikit), which no
// registry serves; written from the app's callers, its data kept in memory (IMData).
package com.tencent.qcloud.tim.uikit.utils;

import android.net.Uri;

import java.io.File;

public class FileUtil {
    public static Uri getUriFromPath(String path) {
        return Uri.fromFile(new File(path));
    }
}
