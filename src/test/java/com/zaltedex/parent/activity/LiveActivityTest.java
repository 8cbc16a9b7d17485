package com.zaltedex.parent.activity;

import android.app.Application;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alivc.player.AliVcMediaPlayer;
import com.zaltedex.parent.R;
import com.zaltedex.parent.TestSupport;
import com.zaltedex.parent.config.CacheData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The live class. */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MockWebServer server;

    @Before
    public void school() throws Exception {
        server = TestSupport.httpsServer();
        // The school domain points at this test's local server.
        CacheData.instance().setDomain_url("localhost:" + server.getPort());
        CacheData.instance().load(app);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private LiveActivity openFromPage() throws Exception {
        WebProActivity page = WebProActivityTest.open("https://school.example/p");
        WebProActivityTest.client(page).shouldOverrideUrlLoading(page.webView, "action://live?time_table_id=T1");
        // The live screen is started for a result, and its intent carries the time table id.
        Intent live = shadowOf(page).getNextStartedActivityForResult().intent;
        LiveActivity activity = Robolectric.buildActivity(LiveActivity.class, live).setup().get();
        newSurface(activity);
        return activity;
    }

    /** the surface goes, as when the screen turns off, and comes */
    private static void newSurface(LiveActivity activity) {
        SurfaceView surface = activity.findViewById(R.id.surfaceView);
        // Each registered callback gets a destroy and then a create; afterwards the main looper
        // runs 100 ms of posted work.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceDestroyed(surface.getHolder());
            callback.surfaceCreated(surface.getHolder());
        }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private String lastPlayed() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(AliVcMediaPlayer.TAG);
        // At least one player log line must exist, or index -1 throws.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void liveClassPlaysSwitchesStreamsPingsAndStops() throws Exception {
        server.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest request) {
                // Every request, info fetch or ping, gets this same reply; ping_interval "2" gives
                // a ping about every two seconds, which the three-second wait below relies on.
                return new MockResponse().setBody("{\"result\":1,\"info\":{\"id\":\"L1\",\"teacher_name\":\"王老师\",\"subject_name\":\"数学\","
                        + "\"hd_url\":\"rtmp://live.example/hd\",\"sd_url\":\"rtmp://live.example/sd\",\"ping_interval\":\"2\"}}");
            }
        });
        LiveActivity activity = openFromPage();
        // A progress popup is showing during the info fetch and must be gone once the title is
        // set.
        PopupWindow progress = shadowOf(app).getLatestPopupWindow();
        assertNotNull(TestSupport.findText(progress.getContentView(), "正在获取直播课堂信息"));
        TextView title = activity.findViewById(R.id.title);
        TestSupport.waitFor(() -> title.getText().length() > 0);
        // The title is the subject, then " / ", then the teacher.
        assertEquals("数学 / 王老师", title.getText().toString());
        assertFalse(progress.isShowing());
        assertEquals("play rtmp://live.example/hd", lastPlayed());
        assertTrue(server.takeRequest().getPath().startsWith("/appv2/live/get_live_time_table_info?time_table_id=T1&"));

        assertTrue(server.takeRequest(3, TimeUnit.SECONDS).getPath().startsWith("/appv2/live/ping?time_table_id=T1&"));

        View bar = activity.findViewById(R.id.title_bar);
        View surface = activity.findViewById(R.id.surfaceView);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // After a second the bar has slid up by its own height, off screen; a tap on the surface
        // brings it back to y 0.
        assertEquals(-bar.getHeight(), bar.getY(), 0.5);
        surface.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, bar.getY(), 0.5);

        activity.findViewById(R.id.btn_sd).performClick();
        assertEquals("play rtmp://live.example/sd", lastPlayed());
        // The current stream's button is disabled and the others are enabled.
        assertFalse(activity.findViewById(R.id.btn_sd).isEnabled());
        assertTrue(activity.findViewById(R.id.btn_hd).isEnabled());

        // no LD stream: the player's error keeps the bar up, so the next tap hides it
        surface.performClick();
        activity.findViewById(R.id.btn_ld).performClick();
        surface.performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(-bar.getHeight(), bar.getY(), 0.5);

        // just after a ping: HD again, then info and 2-3 pings, not 4-6, in 4.5 s
        newSurface(activity);
        assertTrue(lastPlayed().startsWith("stop"));
        TestSupport.waitFor(() -> lastPlayed().equals("play rtmp://live.example/hd"));
        long end = System.currentTimeMillis() + 4500;
        int requests = 0;
        while (server.takeRequest(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS) != null) requests++;
        // One info fetch plus two or three pings at the two-second interval gives 3 or 4 requests
        // in the window.
        assertTrue("requests: " + requests, requests == 3 || requests == 4);

        activity.onBackPressed();
        assertTrue(lastPlayed().startsWith("stop"));
        assertTrue(activity.isFinishing());
        while (server.takeRequest(200, TimeUnit.MILLISECONDS) != null) ;
        assertNull(server.takeRequest(2500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void failedInfoFetchToastsItsMessage() throws Exception {
        // The reply has no message field, so the toast shows fixed text, and the progress popup
        // must be dismissed.
        server.enqueue(new MockResponse().setBody("{\"result\":0}"));
        openFromPage();
        TestSupport.waitFor(() -> "返回错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
    }
}
