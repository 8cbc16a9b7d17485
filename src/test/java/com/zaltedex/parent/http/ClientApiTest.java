/*
 * Tests ClientApi.post against a MockWebServer by recording each listener callback as a string in
 * events. The post() helper sends one form, waits until three events arrive, and returns them.
 * Every reply must give "before", then one success or failure, then "done" on the main thread.
 * Only a 200 reply whose JSON has a non-zero result counts as success, and the string "2"
 * qualifies. Other replies fail with a message that names the kind of fault.
 */
package com.zaltedex.parent.http;

import android.os.Looper;

import com.zaltedex.parent.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.*;

/** ClientApi.post bodies and how replies are judged. */
@RunWith(RobolectricTestRunner.class)
public class ClientApiTest {
    private final MockWebServer server = new MockWebServer();
    private final List<String> events = new ArrayList<>();

    private final PostListener listener = new PostListener() {
        public void onPostSuccess(String url, String response) {
            events.add("success " + response);
        }

        public void onPostSendBefore(String url) {
            events.add("before");
        }

        public void onPostDone(String url) {
            // Records whether the done callback ran on the main thread.
            events.add("done " + (Looper.myLooper() == Looper.getMainLooper()));
        }

        public void onPostFailed(String url, String error) {
            events.add("failed " + error);
        }
    };

    @Before
    public void start() throws Exception {
        server.start();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private List<String> post(Map<String, Object> form) throws Exception {
        events.clear();
        ClientApi.instance().post(server.url("/api").toString(), form, listener);
        // a ping that follows must leave this reply to its listener
        ClientApi.instance().post("http://localhost:1/ping", null, null);
        TestSupport.waitFor(() -> events.size() == 3);
        return events;
    }

    @Test
    public void formBodyAndTextResultSucceedOnTheMainThread() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"result\":\"2\"}"));
        Map<String, Object> form = new HashMap<>();
        form.put("a", "1");
        assertEquals("[before, success {\"result\":\"2\"}, done true]", post(form).toString());
        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        // A form of a=1 must arrive as the URL-encoded body "a=1".
        assertEquals("a=1", request.getBody().readUtf8());
    }

    @Test
    public void badRepliesAndNetworkErrorsFail() throws Exception {
        // The four replies are used in order by the next four posts: a 500 status, a non-JSON
        // body, JSON without result, and result 0.
        server.enqueue(new MockResponse().setResponseCode(500).setBody("{\"result\":1}"));
        server.enqueue(new MockResponse().setBody("not json"));
        server.enqueue(new MockResponse().setBody("{\"ok\":1}"));
        server.enqueue(new MockResponse().setBody("{\"result\":0}"));
        assertEquals("failed 错误", post(null).get(1));
        assertTrue(post(null).get(1).startsWith("failed "));
        assertEquals("failed 错误的返回格式", post(null).get(1));
        assertEquals("[before, failed 返回错误, done true]", post(null).toString());

        // With the server down, the connection itself fails, and the message starts with the
        // network-error text.
        server.shutdown();
        assertTrue(post(null).get(1).startsWith("failed 网络错误:"));
    }
}
