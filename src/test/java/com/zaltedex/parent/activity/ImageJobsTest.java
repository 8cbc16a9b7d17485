package com.zaltedex.parent.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.zaltedex.parent.R;
import com.zaltedex.parent.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Choosing and uploading an image, and the image viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageJobsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server, which stop shuts
     * down afterwards.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * A plain white PNG of the given size, used as the viewer's image.
     */
    static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void chosenAlbumImageIsScaledUploadedAndReportedToThePage() throws Exception {
        // With target_width 400 and target_height 200; having no choose_type, this link first
        // opens the choice sheet.
        String choose = "action://choose_image_v2?upload_url=" + server.url("/upload") + "&school_code=S1&type=avatar&el=img1&t=1&sid=x&target_width=400&target_height=200";
        WebProActivity activity = WebProActivityTest.open("https://school.example/p");
        WebProActivityTest.client(activity).shouldOverrideUrlLoading(activity.webView, choose);
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("拍照", ((TextView) sheet.findViewById(R.id.tv1)).getText().toString());
        assertEquals("选择照片", ((TextView) sheet.findViewById(R.id.tv2)).getText().toString());
        sheet.findViewById(R.id.btn_cancel).performClick();

        // Permissions are granted and storage is mounted before the camera choice, so the activity
        // goes straight to the capture intent.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        WebProActivityTest.client(activity).shouldOverrideUrlLoading(activity.webView, choose + "&choose_type=camera");
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes its photo to a URI under the app's FileProvider authority.
        assertEquals("com.zaltedex.parent.fileprovider", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null);
        // A cancelled camera result sends no JavaScript to the page.
        assertNull(shadowOf(activity.webView).getLastEvaluatedJavascript());

        WebProActivityTest.client(activity).shouldOverrideUrlLoading(activity.webView, choose + "&choose_type=album");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        Uri picked = Uri.fromFile(new File("picked.png"));
        // Two replies for two uploads: the first succeeds with src and short_url entries, and the
        // second fails with a 500. The src value holds a single quote so that the test can check
        // escaping.
        server.enqueue(new MockResponse().setBody("{\"result\":1,\"data\":[{\"name\":\"src\",\"value\":\"http://f/a'b.png\"},{\"name\":\"short_url\",\"value\":\"ab\"}]}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // upload_start is evaluated as soon as the pick arrives, before the upload finishes;
        // upload_succeed then carries the type, the element, the escaped src and the short_url.
        assertEquals("upload_start('avatar', 'img1')", shadowOf(activity.webView).getLastEvaluatedJavascript());
        // The quote in src comes back as \' inside the JavaScript string literal.
        String done = "upload_succeed('avatar', 'img1', 'http://f/a\\'b.png', 'ab')";
        TestSupport.waitFor(() -> done.equals(shadowOf(activity.webView).getLastEvaluatedJavascript()));

        Buffer body = server.takeRequest().getBody();
        // clone leaves the buffer unread, so its bytes can still be read below.
        String text = body.clone().readUtf8();
        assertTrue(text.contains("name=\"school_code\"") && text.contains("S1"));
        byte[] bytes = body.readByteArray();
        // The PNG signature starts one byte before the letters PNG; text indices equal byte
        // offsets here only because the multipart headers before it are ASCII.
        int start = text.indexOf("PNG") - 1;
        Bitmap sent = BitmapFactory.decodeByteArray(bytes, start, bytes.length - start);
        // the host decodes every picked photo as 100x100
        assertEquals(200, sent.getWidth());
        assertEquals(200, sent.getHeight());

        // The same pick again meets the queued 500 reply and ends in a failure toast.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        TestSupport.waitFor(() -> "上传图片失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void imageViewerShowsTheDownloadToastsFailuresAndCloses() throws Exception {
        // The replies go to the viewer openings in order: a 20x10 PNG, a 404, and text that does
        // not decode as an image.
        server.enqueue(new MockResponse().setBody(new Buffer().write(png(20, 10))));
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setBody("not an image"));
        WebProActivity page = WebProActivityTest.open("https://school.example/p");
        // The image_view link starts the viewer without asking for a result, and that intent is
        // reused for all three viewers.
        WebProActivityTest.client(page).shouldOverrideUrlLoading(page.webView, "action://image_view?image_url=" + server.url("/a.png"));
        Intent view = shadowOf(page).getNextStartedActivity();

        ScaleImageViewActivity viewer = Robolectric.buildActivity(ScaleImageViewActivity.class, view).setup().get();
        SubsamplingScaleImageView image = viewer.findViewById(R.id.imageView);
        // hasImage turns true once the download has been decoded and shown.
        TestSupport.waitFor(image::hasImage);
        assertEquals("/a.png", server.takeRequest().getPath());
        viewer.findViewById(R.id.back).performClick();
        assertTrue(viewer.isFinishing());

        Robolectric.buildActivity(ScaleImageViewActivity.class, view).setup();
        TestSupport.waitFor(() -> "打开图片失败".equals(ShadowToast.getTextOfLatestToast()));
        // Reset so that the third opening must raise its own toast instead of matching the second
        // one's.
        ShadowToast.reset();
        Robolectric.buildActivity(ScaleImageViewActivity.class, view).setup();
        TestSupport.waitFor(() -> "打开图片失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
