/*
 * Tests the start-up path through SplashActivity: the application's init logs, the launcher entry,
 * the first-run privacy page, and the session check against the school server. Each splash run is
 * judged by the next activity it starts, either a WebProActivity with a url extra or MainActivity
 * with IM extras. The logged-in cases write start flags, a domain and a session to the default
 * SharedPreferences. They point domain_url at a local HTTPS server and feed it canned JSON replies
 * in order.
 */
package com.zaltedex.parent.activity;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;

import com.zaltedex.parent.TestSupport;
import com.zaltedex.parent.config.CacheData;
import com.zaltedex.parent.config.Urls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The app starts, and the splash screen decides where to go. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * peek leaves the intent queued; the logged-in tests call next afterwards, which waits for the
     * asynchronous check's intent and then removes it.
     */
    private Intent startSplash() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        return shadowOf(app).peekNextStartedActivity();
    }

    private String url(Intent intent) {
        // url fails the test unless the intent targets WebProActivity.
        assertEquals(WebProActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    @Test
    public void appSetsUpPlayerAndPushAndLaunchesSplash() {
        // These logs come from the application's start-up, which Robolectric runs before each
        // test; JPush's second log entry, index 1, must begin with "init".
        assertFalse(ShadowLog.getLogsForTag("AliVcMediaPlayer").isEmpty());
        assertTrue(ShadowLog.getLogsForTag("JPushInterface").get(1).msg.startsWith("init"));

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(SplashActivity.class.getName(), found.get(0).activityInfo.name);
    }

    @Test
    public void firstStartShowsPrivacyPageThenLoginPage() {
        String first = url(startSplash());
        // The first run goes to the privacy confirmation and a second run in the same test goes to
        // login, so the first run leaves state that the second one reads.
        assertTrue(first, first.startsWith(Urls.CENTER_URL_ROOT + "/app/startup/privacy_confirm?"));

        // Without this, peek would return the first run's intent again.
        shadowOf(app).clearNextStartedActivities();
        String second = url(startSplash());
        assertTrue(second, second.startsWith(Urls.CENTER_URL_ROOT + "/app/startup/login?"));
    }

    private MockWebServer loggedIn() throws Exception {
        MockWebServer server = TestSupport.httpsServer();
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(app).edit();
        // initialize and permissions_asked skip the first-run pages; commit writes synchronously,
        // so the values are in place before the splash reads them.
        prefs.putBoolean("initialize", true).putBoolean("permissions_asked", true)
                .putString("domain_url", "localhost:" + server.getPort())
                .putString("session", "{\"user_id\":\"u-1\",\"token\":\"tk\",\"im_sign\":\"sig\"}").commit();
        return server;
    }

    private Intent next() throws Exception {
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void loginCheckOpensMainWithImFromNextUrl() throws Exception {
        MockWebServer server = loggedIn();
        // One reply per splash run, in order: the first next_url has has_im=1 and im_sdkid, and
        // the second has has_im=1 but no im_sdkid.
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"next_url\":\"https://school.example/home?has_im=1&im_sdkid=1400000001\"}"));
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"next_url\":\"https://school.example/home?has_im=1\"}"));

        startSplash();
        Intent main = next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("has_im", -1));
        assertEquals(1400000001, main.getIntExtra("im_sdkid", -1));

        startSplash();
        Intent noSdk = next();
        // The second reply set has_im=1 without im_sdkid, yet the intent carries 0, so IM is
        // switched on only when an SDK id comes with it.
        assertEquals(0, noSdk.getIntExtra("has_im", -1));
        // takeRequest returns the earliest recorded request, which is the first run's check with
        // the session in the query.
        assertTrue(server.takeRequest().getPath().startsWith("/appv2/startup/login_check?session="));
        server.shutdown();
    }

    @Test
    public void failedLoginCheckClearsSessionAndOpensLoginPage() throws Exception {
        MockWebServer server = loggedIn();
        // result 0 marks the stored session as rejected.
        server.enqueue(new MockResponse().setBody("{\"result\":0}"));

        startSplash();
        String login = url(next());
        assertTrue(login, login.startsWith(Urls.CENTER_URL_ROOT + "/app/startup/login?"));
        // A failed check clears both the stored domain and the session, whose user id falls back
        // to "".
        assertEquals("", CacheData.instance().getDomain_url());
        assertEquals("", CacheData.instance().getSession().getUser_id());
        server.shutdown();
    }
}
