/*
 * Reacts only to the notification-opened broadcast and copies all of its extras, when there are
 * any, onto the intent that starts WebProActivity.
 */
package com.zaltedex.parent.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.zaltedex.parent.activity.WebProActivity;
import com.tiger.libs.utils.LogUtil;

/**
 * Opens the push's page when the user taps its notification: WebProActivity reads the push's
 * extras (JPushInterface.EXTRA_EXTRA) and loads their url.
 */
public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Every other broadcast delivered here is ignored.
        if (!JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) return;
        LogUtil.i("JPUSH: notification opened");

        Intent web = new Intent(context, WebProActivity.class);
        if (intent.getExtras() != null)
            web.putExtras(intent.getExtras());
        // A receiver's context is not an activity, so starting one from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(web);
    }
}
