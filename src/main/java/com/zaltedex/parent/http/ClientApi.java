/*
 * Sends form POSTs with OkHttp and hands each result to a PostListener on the main thread. School
 * endpoints build a path and pass it through Urls.MakeUserUrl to add the session and signature.
 * The image uploads instead post a parameter map straight to a given upload server. post picks a
 * multipart body when any value is a File, and a URL-encoded form otherwise. It calls
 * onPostSendBefore and queues the call; the OkHttp callback judges the reply and posts a message
 * to mMessageHandler. That handler calls onPostSuccess or onPostFailed, then onPostDone.
 */
package com.zaltedex.parent.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.zaltedex.parent.ParentApp;
import com.zaltedex.parent.config.Urls;
import com.tiger.libs.utils.LogUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ClientApi {
    private static ClientApi theInstance;
    public static ClientApi instance(){
        if (theInstance == null)
            theInstance = new ClientApi();
        return theInstance;
    }

    private PostListener postListener;
    private String url;
    private String upload_server_upload_url;
    /**
     * Message codes the OkHttp callback sends to mMessageHandler to choose the success or the
     * failure callback.
     */
    private static final int WHAT_OK = 0;
    private static final int WHAT_ERROR = 1;
    public Context context;

    public  void login_check(PostListener postListener){
        String url = Urls.SchoolDomainUrl+"/appv2/startup/login_check";
        post(Urls.MakeUserUrl(ParentApp.instance().getApplicationContext(), url), null, postListener);
    }

    /**
     * The path already carries "?time_table_id=", so MakeUserUrl adds its own parameters after
     * "&". The same holds for live_ping.
     */
    public void live_time_table_info(String time_table_id, PostListener postListener){
        String url = Urls.SchoolDomainUrl+"/appv2/live/get_live_time_table_info?time_table_id="+time_table_id;
        post(Urls.MakeUserUrl(ParentApp.instance().getApplicationContext(), url), null, postListener);
    }

    public void live_ping(String time_table_id, PostListener postListener){
        String url = Urls.SchoolDomainUrl+"/appv2/live/ping?time_table_id="+time_table_id;
        post(Urls.MakeUserUrl(ParentApp.instance().getApplicationContext(), url), null, postListener);
    }

    /**
     * Goes to the upload server directly, without MakeUserUrl, so the caller must supply t and
     * sid. The File value makes post build a multipart body, and version 2 is sent as "2" through
     * toString.
     */
    public void upload_image(String upload_server, String t, String sid, String school_code, String type, File file, PostListener postListener){
        upload_server_upload_url = upload_server;
        Map<String, Object> post_params = new HashMap<>();
        post_params.put("t", t);
        post_params.put("sid", sid);
        post_params.put("school_code", school_code);
        post_params.put("type", type);
        post_params.put("file", file);
        post_params.put("version", 2);
        post_params.put("from", ParentApp.instance().getPackageName());
        post_params.put("device", "phone");
        post_params.put("device_type", "android");
        post(upload_server_upload_url, post_params, postListener);
    }

    /**
     * Same request as upload_image, plus short_url.
     */
    public void upload_image_replace(String upload_server, String t, String sid, String school_code, String type, String short_url, File file, PostListener postListener){
        upload_server_upload_url = upload_server;
        Map<String, Object> post_params = new HashMap<>();
        post_params.put("t", t);
        post_params.put("sid", sid);
        post_params.put("school_code", school_code);
        post_params.put("type", type);
        post_params.put("file", file);
        post_params.put("short_url", short_url);
        post_params.put("version", 2);
        post_params.put("from", ParentApp.instance().getPackageName());
        post_params.put("device", "phone");
        post_params.put("device_type", "android");
        post(upload_server_upload_url, post_params, postListener);
    }

    /**
     * A null map sends an empty form body. Otherwise every value must be non-null, because each
     * one is turned into text with toString.
     */
    public void post(String url, Map<String, Object> map, PostListener postListener){
        boolean hasFile = false;
        this.postListener = postListener;
        this.url = url;

        LogUtil.i("Start post query: "+url.replaceAll("session=[^&]*", "session=***"));

        if(map != null){
            for (String key : map.keySet()) {
                if(map.get(key) instanceof File){
                    hasFile = true;
                    break;
                }
            }
        }
        RequestBody bodyObj = null;

        if (hasFile) {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            if(map != null){
                for (String okey : map.keySet()) {
                    if(map.get(okey) instanceof File){
                        File file = (File)map.get(okey);
                        String contentType = "image/jpeg";
                        // Any name containing ".png" is sent as image/png and everything else as
                        // image/jpeg, so "a.png.jpg" goes as png.
                        if(file.getName().toLowerCase().contains(".png")) contentType = "image/png";
                        builder.addFormDataPart(okey, file.getName(),
                                RequestBody.create(MediaType.parse(contentType), file));
                    }else{
                        builder.addFormDataPart(okey, map.get(okey).toString());
                        LogUtil.i(okey+" => "+map.get(okey).toString());
                    }
                }
            }
            bodyObj = builder.build();
        }

        if (!hasFile) {
            FormBody.Builder builder = new FormBody.Builder();
            if(map != null){
                for (String okey : map.keySet()) {
                    builder.add(okey, map.get(okey).toString());
                    LogUtil.i(okey+" => "+map.get(okey).toString());
                }
            }
            bodyObj = builder.build();
        }

        // Runs on the calling thread before the request is queued.
        if(postListener != null){
            postListener.onPostSendBefore(url);
        }

        // A new client is built for every request.
        OkHttpClient client = new OkHttpClient.Builder()
                .build();

        Request request = new Request.Builder()
                .url(url)
                .post(bodyObj)
                .build();

        Call call = client.newCall(request);
        // These callbacks run on an OkHttp worker thread, so results go through the main-looper
        // handler before any listener is called.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.i("Post query failed: " + e.toString());
                e.printStackTrace();
                mMessageHandler.sendMessageDelayed(Message.obtain(mMessageHandler, WHAT_ERROR, new Object[]{postListener, url, "网络错误:"+e.getLocalizedMessage()}), 0);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body into one string, which is logged and, on success, handed on
                // unchanged.
                String responseStr = response.body().string();
                LogUtil.i("Post query response: " + responseStr);

                try {
                    // Success needs an HTTP 2xx status, a JSON object with a "result" key, and a
                    // non-zero result; {"result":1} passes and {"result":0} fails. A result that
                    // is not an integer, or a reply that is not an object, throws and lands in the
                    // catch as a failure.
                    if ( !response.isSuccessful() ) throw new Exception("错误");
                    Map r = (Map)JSON.parse(responseStr);
                    if (r == null) throw new Exception("错误的返回格式");
                    if ( !r.containsKey("result") ) throw new Exception("错误的返回格式");
                    if (Integer.valueOf(r.get("result").toString()) == 0) throw new Exception("返回错误");
                    mMessageHandler.sendMessageDelayed(Message.obtain(mMessageHandler, WHAT_OK, new Object[]{postListener, url, responseStr}), 0);
                } catch (Exception e) {
                    LogUtil.e( e.getMessage() );
                    // The exception message may be null; the handler then passes "" to
                    // onPostFailed.
                    mMessageHandler.sendMessageDelayed(Message.obtain(mMessageHandler, WHAT_ERROR, new Object[]{postListener, url, e.getMessage()}), 0);
                }
            }
        });
    }

    /**
     * Does nothing when the call had no listener. Otherwise exactly one of success or failure is
     * called, and onPostDone always follows it.
     */
    Handler mMessageHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            // each reply carries the listener and url of its own call
            Object[] reply = (Object[]) msg.obj;
            PostListener postListener = (PostListener) reply[0];
            String url = (String) reply[1];
            if(postListener == null) return;
            if(msg.what == WHAT_OK) postListener.onPostSuccess(url, reply[2].toString());
            if(msg.what == WHAT_ERROR) postListener.onPostFailed(url, reply[2]==null?"":reply[2].toString());
            postListener.onPostDone(url);
        }
    };

}
