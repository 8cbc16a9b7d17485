/*
 * Tests WebProActivity, a WebView screen driven by the query of its page URL and by links the page
 * follows. open() builds it from a "url" extra, and client() exposes its WebViewClient, so tests
 * call shouldOverrideUrlLoading and onPageFinished directly instead of loading real pages. Both
 * helpers and assertLoggedOut() are static and package-private, so other tests in this package
 * reuse them. CacheData and Urls.SchoolDomainUrl are static, and their values carry from one step
 * of a test to the next.
 */
package com.zaltedex.parent.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebViewClient;

import java.lang.reflect.Field;
import java.util.List;

import androidx.appcompat.app.AlertDialog;

import cn.jpush.android.api.JPushInterface;

import com.zaltedex.parent.ParentApp;
import com.zaltedex.parent.R;
import com.zaltedex.parent.config.CacheData;
import com.zaltedex.parent.config.Urls;
import com.tencent.qcloud.tim.uikit.TUIKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The web page container, its actions, and pushes. */
@RunWith(RobolectricTestRunner.class)
public class WebProActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup() runs the activity through create, start and resume, so the page URL has already been
     * processed when this returns.
     */
    static WebProActivity open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebProActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(WebProActivity.class, intent).setup().get();
    }

    /** IM left, session reset with both flags kept, back to the splash */
    static void assertLoggedOut(Activity activity) {
        assertNull(TUIKit.getLoginUser());
        assertEquals("", CacheData.instance().getSession().getUser_id());
        // The reset must keep both the initialize and permissions_asked flags true.
        assertTrue(CacheData.instance().getInitialize() && CacheData.instance().getPermissions_asked());
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * The shadow returns the client the activity installed, so calling it stands in for the
     * WebView.
     */
    static WebViewClient client(WebProActivity activity) {
        return shadowOf(activity.webView).getWebViewClient();
    }

    @Test
    public void pageOptionsTitleErrorViewAndBack() throws Exception {
        // page_header=0 hides the title bar and back_button=0 hides the back button. enable_zoom=1
        // turns zoom on, and save_session carries URL-encoded JSON that becomes the stored
        // session.
        String url = "https://school.example/p?page_header=0&back_button=0&enable_zoom=1&save_session=%7B%22user_id%22%3A%22u9%22%7D";
        WebProActivity activity = open(url);
        ShadowWebView web = shadowOf(activity.webView);
        assertEquals(View.GONE, activity.titleBar.getVisibility());
        assertEquals(View.GONE, activity.btnBack.getVisibility());
        assertTrue(activity.webView.getSettings().supportZoom());
        assertEquals("u9", CacheData.instance().getSession().getUser_id());

        web.getWebChromeClient().onReceivedTitle(activity.webView, "作业");
        assertEquals("作业", activity.titleView.getText().toString());

        // enable_pull_refresh is private, so it is read by reflection. Each finished page sets it
        // from its own pull_refresh value, so a page without one clears it.
        Field pull = WebProActivity.class.getDeclaredField("enable_pull_refresh");
        pull.setAccessible(true);
        client(activity).onPageFinished(activity.webView, "https://school.example/q?pull_refresh=1");
        assertTrue(pull.getBoolean(activity));
        client(activity).onPageFinished(activity.webView, "https://school.example/q");
        assertFalse(pull.getBoolean(activity));

        // Clicking the error view hides it and reloads the last finished page, q, not the one
        // first opened.
        View error = activity.findViewById(R.id.webview_error);
        error.setVisibility(View.VISIBLE);
        error.performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals("https://school.example/q", web.getLastLoadedUrl());

        // Back steps through WebView history while it can go back, and otherwise finishes the
        // activity.
        web.setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void missingPermissionsShowTheDialogWhoseButtonsClose() {
        // Camera permission is not granted, so the dialog shows and nothing is loaded until it is
        // answered.
        WebProActivity activity = open("https://school.example/p?permissions=camera");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity.webView).getLastLoadedUrl());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleMainLooper();
        assertTrue(activity.isFinishing());

        activity = open("https://school.example/p?permissions=camera");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // With the permission granted, the page loads at once. ask_permissions=1 still requests a
        // set of four permissions.
        activity = open("https://school.example/p?permissions=camera&ask_permissions=1");
        assertEquals("https://school.example/p?permissions=camera&ask_permissions=1", shadowOf(activity.webView).getLastLoadedUrl());
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions.length == 4);
    }

    @Test
    public void linksOpenPagesPaymentsAndCloseOrRefresh() {
        WebProActivity activity = open("https://school.example/p");
        WebViewClient client = client(activity);
        ShadowWebView web = shadowOf(activity.webView);
        // The finished URL p2 becomes the current page, used later for refresh and as the Referer.
        client.onPageFinished(activity.webView, "https://school.example/p2");

        // An http link is taken over and opened in a new WebProActivity for a result, with the
        // session appended to its URL.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "https://school.example/next"));
        Intent page = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(page.getStringExtra("url").startsWith("https://school.example/next?session="));
        activity.webView.loadUrl("about:blank");
        // A result carrying refresh="1" reloads the current page; blanking first makes that reload
        // observable.
        shadowOf(activity).receiveResult(page, Activity.RESULT_OK, new Intent().putExtra("refresh", "1"));
        assertEquals("https://school.example/p2", web.getLastLoadedUrl());

        // A link with a non-http scheme is handed to the system as ACTION_VIEW with the same URI.
        client.shouldOverrideUrlLoading(activity.webView, "weixin://wap/pay?prepay=1");
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertEquals(Uri.parse("weixin://wap/pay?prepay=1"), pay.getData());

        // A link on this payment host loads in place, sending the current page as its Referer
        // header.
        client.shouldOverrideUrlLoading(activity.webView, "https://wx.tenpay.com/pay?x=1");
        assertEquals("https://wx.tenpay.com/pay?x=1", web.getLastLoadedUrl());
        assertEquals("https://school.example/p2", web.getLastAdditionalHttpHeaders().get("Referer"));

        activity.webView.loadUrl("about:blank");
        client.shouldOverrideUrlLoading(activity.webView, "action://refresh");
        assertEquals("https://school.example/p2", web.getLastLoadedUrl());

        client.shouldOverrideUrlLoading(activity.webView, "action://close?a=1");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("1", shadowOf(activity).getResultIntent().getStringExtra("a"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void actionMainStoresSessionAndDomainAndOpensMain() {
        WebProActivity activity = open(Urls.CENTER_URL_ROOT + "/app/startup/login");
        client(activity).shouldOverrideUrlLoading(activity.webView,
                "action://main?activity=main&domain_url=school.example&has_im=1&im_sdkid=7&save_session=%7B%22user_id%22%3A%22u2%22%7D");
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("has_im", -1));
        assertEquals(7, main.getIntExtra("im_sdkid", -1));
        assertEquals("school.example", CacheData.instance().getDomain_url());
        assertEquals("https://school.example", Urls.SchoolDomainUrl);
        assertEquals("u2", CacheData.instance().getSession().getUser_id());

        // a page elsewhere opens the main screen but stores nothing
        activity = open("https://elsewhere.example/p");
        client(activity).shouldOverrideUrlLoading(activity.webView, "action://main?activity=main&has_im=1&domain_url=elsewhere.example&save_session=%7B%7D");
        // has_im arrives as 0, not absent, and the domain and session stored by the first call
        // stay unchanged.
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("has_im", -1));
        assertEquals("https://school.example", Urls.SchoolDomainUrl);
        assertEquals("u2", CacheData.instance().getSession().getUser_id());
    }

    @Test
    public void pushThatStartsTheAppOpensItsSignedPageWhoseLogoutReturnsToSplash() {
        // a new process with a stored session and domain
        Urls.SchoolDomainUrl = "";
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("initialize", true).putBoolean("permissions_asked", true)
                .putString("domain_url", "school.example").putString("session", "{\"user_id\":\"p-1001-a\",\"im_sign\":\"s\"}").commit();
        ((ParentApp) app).onCreate();
        idleMainLooper();
        List<ShadowLog.LogItem> push = ShadowLog.getLogsForTag(JPushInterface.TAG);
        // The last log line under JPushInterface.TAG must end with the stored user id, with its
        // hyphens turned into underscores.
        assertTrue(push.get(push.size() - 1).msg.endsWith(" p_1001_a"));

        // A notification-opened broadcast whose extra JSON holds a relative URL makes the app
        // start a WebProActivity. That activity is built here from the recorded intent.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"url\":\"/notice/detail?id=7\"}"));
        idleMainLooper();
        WebProActivity activity = Robolectric.buildActivity(WebProActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The relative URL is resolved under the domain restored from preferences, and the stored
        // session is appended.
        assertTrue(shadowOf(activity.webView).getLastLoadedUrl().startsWith("https://school.example/notice/detail?id=7&session=%7B%22user_id%22%3A%22p-1001-a"));

        // An IM login gives the logout something to leave, which assertLoggedOut checks.
        TUIKit.login("p-1001-a", "s");
        client(activity).shouldOverrideUrlLoading(activity.webView, "action://logout");
        assertLoggedOut(activity);
    }
}
