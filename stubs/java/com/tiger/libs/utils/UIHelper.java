// Stand-in for the maker's helper library (com.tiger.libs), which no registry serves; written from
// the app's callers.
package com.tiger.libs.utils;

import android.content.Context;
import android.widget.Toast;

public class UIHelper {
    /** A toast from anywhere; callers pass no context, so the application's is taken. */
    public static void ToastMessage(String msg) {
        Toast.makeText(application(), msg, Toast.LENGTH_SHORT).show();
    }

    private static Context application() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
