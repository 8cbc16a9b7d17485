package com.zaltedex.parent.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tiger.libs.workbox.ScaleSketchView;
import com.zaltedex.parent.R;
import com.zaltedex.parent.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Homework annotation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaintActivityTest {
    private final MockWebServer server = new MockWebServer();
    private PaintActivity activity;
    private ScaleSketchView canvas;
    /**
     * The intent the page asked to start for a result, kept so a test can hand a result back to
     * the page for that same request.
     */
    private Intent paint;

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * The query argument is appended after all fixed parameters, so a test can add options such as
     * index or is_edit. The page is returned so the caller can deliver PaintActivity's result to
     * it.
     */
    private WebProActivity open(String query) throws Exception {
        server.setDispatcher(new Dispatcher() {
            public MockResponse dispatch(RecordedRequest request) {
                // The upload reply is held back one second, so a test can still act, for example
                // switch pages, while an upload is in flight.
                if (request.getPath().startsWith("/upload")) return new MockResponse().setBody("{\"result\":1}").setHeadersDelay(1, TimeUnit.SECONDS);
                // Every other request, the image fetches under /files, gets the same 100×100 PNG,
                // so pixel (50,50) is the image's middle.
                return new MockResponse().setBody(new Buffer().write(ImageJobsTest.png(100, 100)));
            }
        });
        WebProActivity page = WebProActivityTest.open("https://school.example/p");
        // short_urls names two images, and index chooses which one is shown; for example, index=2
        // gives the title "(2/2)" and uploads under b.jpg.
        WebProActivityTest.client(page).shouldOverrideUrlLoading(page.webView, "action://paint_v2?short_urls=a.jpg,b.jpg&file_server_url="
                + server.url("/files") + "&upload_url=" + server.url("/upload") + "&school_code=S1&type=homework&t=1&sid=x" + query);
        // The page's start request is only recorded by the shadow, so the activity is built by
        // hand from that intent.
        paint = shadowOf(page).getNextStartedActivityForResult().intent;
        activity = Robolectric.buildActivity(PaintActivity.class, paint).setup().get();
        // The sketch view is taken as the first child of mainRootView.
        canvas = (ScaleSketchView) ((RelativeLayout) activity.findViewById(R.id.mainRootView)).getChildAt(0);
        // Each test begins only after the gesture hint toast has been shown.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("双指移动和放大缩小"));
        return page;
    }

    /** a short stroke through the middle of the view, which shows the middle of the image */
    private void stroke() {
        // The view's centre, which the doc comment ties to the image's middle, so the stroke lands
        // near pixel (50,50).
        float x = canvas.getWidth() / 2f, y = canvas.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A 6-pixel horizontal drag: down at x-3, a move and an up at x+3, all sharing downTime t,
        // with event times 10 ms apart.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x - 3, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 3, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + 3, y, 0));
        // Running the main looper for 100 ms lets work posted by the touch handling finish before
        // the caller asserts.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** the JPEG of the next upload, which replaces name, once its reply has come */
    private Bitmap uploaded(String name) throws Exception {
        // Image fetches share the request queue, so the loop skips requests until one under
        // /upload appears. Each take waits up to 5 seconds and yields null on timeout, which ends
        // the test there.
        RecordedRequest upload = server.takeRequest(5, TimeUnit.SECONDS);
        while (!upload.getPath().startsWith("/upload")) upload = server.takeRequest(5, TimeUnit.SECONDS);
        byte[] body = upload.getBody().readByteArray();
        // ISO-8859-1 maps each byte to one char, so an index found in text is the same offset in
        // body.
        String text = new String(body, "ISO-8859-1");
        // The short_url part must carry exactly the 5-byte name, such as "b.jpg", of the image
        // being replaced.
        assertTrue(text.contains("name=\"short_url\"\r\nContent-Length: 5\r\n\r\n" + name));
        // The save button turns disabled once the reply has been handled, so nothing that follows
        // races the pending upload.
        TestSupport.waitFor(() -> !activity.findViewById(R.id.btn_save).isEnabled());
        // The first FF D8 byte pair marks where the JPEG stream begins inside the multipart body.
        int start = text.indexOf("\u00ff\u00d8");
        return BitmapFactory.decodeByteArray(body, start, body.length - start);
    }

    /**
     * A tool button must hide ll_btn_group while its choices are open. The choice is found by its
     * Integer tag, and picking it must bring the group back.
     */
    private void choose(int button, int position) {
        activity.findViewById(button).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_btn_group).getVisibility());
        activity.findViewById(R.id.strock_color_select).findViewWithTag(position).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_btn_group).getVisibility());
    }

    /**
     * Alpha is ignored, and a total RGB distance under 90 absorbs JPEG error; for example,
     * (230,20,15) against red gives 25+20+15=60, a match.
     */
    private static boolean isColor(int pixel, int color) {
        return Math.abs(Color.red(pixel) - Color.red(color)) + Math.abs(Color.green(pixel) - Color.green(color))
                + Math.abs(Color.blue(pixel) - Color.blue(color)) < 90;
    }

    @Test
    public void strokesAreDrawnUndoneErasedSavedAndUploaded() throws Exception {
        open("&index=2");
        assertEquals("作业 (2/2)", ((TextView) activity.findViewById(R.id.title)).getText().toString());

        // A single stroke enables save, and undoing it leaves nothing to undo.
        stroke();
        assertTrue(activity.findViewById(R.id.btn_save).isEnabled());
        activity.findViewById(R.id.btn_undo).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(activity.findViewById(R.id.btn_undo).isEnabled());

        stroke();
        activity.findViewById(R.id.btn_save).performClick();
        // The stroke drawn with the starting pen comes back red at the image's middle.
        assertTrue(isColor(uploaded("b.jpg").getPixel(50, 50), Color.RED));

        // The checks below show that colour 3 and pen 3 give a green stroke wide enough to reach
        // row 58, while pen 0 gives a thin eraser.
        choose(R.id.btn_color, 3);
        choose(R.id.btn_pen, 3);
        stroke();
        // The eraser is found by its label text, not by an id.
        TestSupport.findText(activity.findViewById(R.id.ll_btn_group), "橡皮").performClick();
        choose(R.id.btn_pen, 0);
        stroke();
        activity.findViewById(R.id.btn_save).performClick();
        Bitmap erased = uploaded("b.jpg");
        // the thin eraser took the green off the saved red stroke, which is now the background
        assertTrue(isColor(erased.getPixel(50, 50), Color.RED));
        assertTrue(isColor(erased.getPixel(50, 58), Color.GREEN));

        // A stroke left unsaved before the page switch, which starts page 2's upload.
        stroke();
        // Clearing toasts makes the wait below see only a toast shown after the switch.
        ShadowToast.reset();
        activity.findViewById(R.id.btn_previous).performClick();
        assertEquals("作业 (1/2)", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        TestSupport.waitFor(() -> "双指移动和放大缩小，单指批阅".equals(ShadowToast.getTextOfLatestToast()));
        stroke();
        // page 2's upload, done after the switch, leaves page 1's stroke
        TestSupport.waitFor(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
        // The stroke on page 1 must survive the late reply for page 2, so the canvas still counts
        // as changed.
        assertTrue(canvas.getPathView().isChanged());
    }

    @Test
    public void backUploadsTheLastStrokeDeletesTheFilesAndReloadsThePage() throws Exception {
        WebProActivity page = open("");
        stroke();
        // Going back with an unsaved stroke finishes the activity but still uploads it. With no
        // index, the first image, a.jpg, is the one replaced. Afterwards no .jpg file may remain
        // in external storage.
        activity.back(null);
        assertTrue(activity.isFinishing());
        assertTrue(isColor(uploaded("a.jpg").getPixel(50, 50), Color.RED));
        assertEquals(0, Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.endsWith(".jpg")).length);

        // Blanking the page first makes the reload that the result triggers visible as the last
        // loaded URL.
        page.webView.loadUrl("about:blank");
        shadowOf(page).receiveResult(paint, Activity.RESULT_OK, null);
        assertEquals("https://school.example/p", shadowOf(page.webView).getLastLoadedUrl());
    }

    @Test
    public void viewOnlyShowsNoDrawingButtonsAndDrawsNothing() throws Exception {
        // is_edit=0 hides the pen and save buttons, and a stroke must leave the path view
        // unchanged.
        open("&is_edit=0");
        assertEquals(View.GONE, activity.findViewById(R.id.btn_pen).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_save).getVisibility());
        stroke();
        assertFalse(canvas.getPathView().isChanged());
    }
}
