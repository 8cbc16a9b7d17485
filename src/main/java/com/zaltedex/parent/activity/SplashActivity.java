/*
 * Decides where the app goes at startup. It loads cached state first. If this is the first launch,
 * it opens a privacy-confirm web page. If the user id, token or domain URL is missing, it opens a
 * web login page. Otherwise it asks the server to check the session, then opens the main screen on
 * success, or clears the session and shows login on failure.
 */
package com.zaltedex.parent.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.zaltedex.parent.R;
import com.zaltedex.parent.config.CacheData;
import com.zaltedex.parent.config.Urls;
import com.zaltedex.parent.http.ClientApi;
import com.zaltedex.parent.http.PostListener;
import com.tiger.libs.utils.LogUtil;

import java.util.Map;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // The cache must be loaded before any getter below runs, because every branch reads the
        // singleton's cached values.
        CacheData.instance().load(getApplicationContext());

        // Both flags are set together only in the else branch, so a first launch always shows the
        // privacy page and later launches come here.
        if(CacheData.instance().getInitialize() && CacheData.instance().getPermissions_asked()) {
            // An empty user id, token or domain URL means there is no usable session, so the
            // server check is skipped and the user logs in again.
            if(CacheData.instance().getSession().getUser_id().length() <= 0 || CacheData.instance().getSession().getToken().length() <= 0 ||
                    CacheData.instance().getDomain_url().length() <= 0){
                Intent intent = new Intent(SplashActivity.this, WebProActivity.class);
                String url = Urls.CENTER_URL_ROOT + "/app/startup/login?pull_refresh=0&page_header=0&back_button=0";

                intent.putExtra("url", Urls.MakeUserUrl(getApplicationContext(), url));

                startActivity(intent);
                // Finishing removes the splash from the back stack, so pressing back from login
                // does not return here.
                finish();
                return;
            }

            // The check is asynchronous, and the splash stays visible until one of the callbacks
            // starts the next screen.
            ClientApi.instance().login_check(new PostListener() {
                @Override
                public void onPostSendBefore(String tag) {

                }

                @Override
                public void onPostSuccess(String tag, String msg) {
                    LogUtil.i(msg);
                    Map map = (Map)JSON.parse(msg);
                    // If the response does not parse, or has no next_url key, no screen is started
                    // and the splash remains.
                    if(map == null) return;
                    if (!map.containsKey("next_url")) return;

                    Uri uri = Uri.parse(map.get("next_url").toString());

                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);

                    String has_im = uri.getQueryParameter("has_im");
                    String im_sdkid = uri.getQueryParameter("im_sdkid");

                    // A missing im_sdkid gives 0, while for example im_sdkid=1400 gives 1400.
                    int  sdkid = (im_sdkid != null ? Integer.parseInt(im_sdkid) : 0);

                    // has_im is sent as 1 only when the parameter equals "1", ignoring case, and
                    // sdkid is positive; has_im=1 with im_sdkid=0 gives 0.
                    intent.putExtra("has_im", ((has_im != null && has_im.equalsIgnoreCase("1")) && sdkid > 0? 1 : 0));
                    intent.putExtra("im_sdkid", sdkid);

                    startActivity(intent);
                    finish();
                }

                @Override
                public void onPostFailed(String tag, String msg) {
                    // Clearing the domain URL and session makes the next launch take the
                    // empty-value branch straight to login, without calling the server.
                    CacheData.instance().setDomain_url("");
                    CacheData.instance().saveSession("");
                    Intent intent = new Intent(SplashActivity.this, WebProActivity.class);
                    String url = Urls.CENTER_URL_ROOT + "/app/startup/login?pull_refresh=0&page_header=0&back_button=0";
                    intent.putExtra("url", Urls.MakeUserUrl(getApplicationContext(), url));
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onPostDone(String tag) {

                }
            });
        } else {
            Intent intent = new Intent(SplashActivity.this, WebProActivity.class);
            String url = Urls.CENTER_URL_ROOT + "/app/startup/privacy_confirm?pull_refresh=0&page_header=1&back_button=0";
            intent.putExtra("url", Urls.MakeUserUrl(getApplicationContext(), url));
            startActivity(intent);
            // The flags are stored after the privacy page is started, so later launches skip this
            // branch.
            CacheData.instance().setInitialize(true);
            CacheData.instance().setPermissions_asked(true);
            finish();
        }
    }
}
