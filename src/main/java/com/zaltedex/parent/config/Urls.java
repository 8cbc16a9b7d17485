/*
 * Builds URLs for requests to the school server. MakeUserUrl turns a relative path into a full URL
 * under SchoolDomainUrl, which CacheData.load sets. It then appends the saved session JSON, the
 * app and device info as URL-encoded JSON, a Unix timestamp and a signature made from that
 * timestamp and TSidSalt. UPDATE_CHECK stays fixed to the center root.
 */
package com.zaltedex.parent.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.zaltedex.parent.ParentApp;
import com.tencent.qcloud.tim.uikit.utils.MD5Utils;
import com.tiger.libs.utils.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class Urls {
    public static String CENTER_URL_ROOT = "https://center.edu-platform.example";
    public static String UPDATE_CHECK = CENTER_URL_ROOT+"/app/startup/update_check";

    /**
     * Stays empty until CacheData.load finds a saved domain. Until then relative paths resolve to
     * just "/path".
     */
    public static String SchoolDomainUrl = "";

    public static final String TSidSalt = "YOUR_SID_SALT";

    public static String MakeUserUrl(Context context, String url){
        // Stays 0 when the package lookup fails, and 0 is then reported as app_version.
        int versionCode = 0;
        try {
            versionCode = ParentApp.instance().getApplicationContext().getPackageManager().getPackageInfo(
                    ParentApp.instance().getApplicationContext().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e){
        }

        Map<String, String> app_info = new HashMap<String, String>();
        app_info.put("app_id", "com.zaltedex.parent");
        app_info.put("app_version", String.valueOf(versionCode));

        Map<String, String> device_info = new HashMap<String, String>();
        device_info.put("device_type", "android");
        device_info.put("display", Build.DISPLAY);
        device_info.put("type", Build.TYPE);
        device_info.put("os_version", Build.VERSION.RELEASE);

        SharedPreferences _sp = PreferenceManager.getDefaultSharedPreferences(ParentApp.instance().getApplicationContext());
        String session = _sp.getString("session", "");

        // Absolute http or https URLs are kept as they are. "api/x" becomes SchoolDomainUrl +
        // "/api/x", while "/api/x" gets no second slash.
        if( !url.toLowerCase().startsWith("http://") && !url.toLowerCase().startsWith("https://") ) {
            url = SchoolDomainUrl + (url.startsWith("/")?"":"/") + url;
        }

        // Picks the separator so the added parameters extend any existing query;
        // "...?time_table_id=5" gets "&".
        if ( url.contains("?") )
            url += "&";
        else
            url += "?";


        try {
            // Seconds since the epoch. The same t is sent in the URL and used for sid, so the
            // server can check one against the other.
            int t = (int) (System.currentTimeMillis() / 1000);
            // request signature: MD5 of the timestamp followed by the salt
            String sid = MD5Utils.getMD5String(String.format("%d%s", t, Urls.TSidSalt));
            url += String.format(
                    "session=%s&app_info=%s&device_info=%s&t=%d&sid=%s", URLEncoder.encode(session,"UTF-8"),
                    URLEncoder.encode(JSON.toJSONString(app_info),"UTF-8"), URLEncoder.encode(JSON.toJSONString(device_info),"UTF-8"),
                    t, sid);
        } catch (UnsupportedEncodingException e) {
            // When encoding fails the URL comes back with only the separator added.
            LogUtil.e("url encode failed");
            e.printStackTrace();
        }
        // The session value is masked in the log.
        LogUtil.i(url.replaceAll("session=[^&]*", "session=***"));
        return url;
    }

}
