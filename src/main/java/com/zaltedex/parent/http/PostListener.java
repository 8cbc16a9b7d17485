/*
 * Gets ClientApi.post events: before sending on the caller's thread; success or failure, then
 * done, on the main thread.
 */
package com.zaltedex.parent.http;

public interface PostListener {
    void onPostSuccess(String url, String response);
    void onPostSendBefore(String url);
    void onPostDone(String url);
    void onPostFailed(String url, String error);
}
