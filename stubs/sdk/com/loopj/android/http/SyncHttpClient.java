// Stand-in for android-async-http's SyncHttpClient, in the form of the app's customised fork of
// that library (no registry serves it): the request runs on the calling thread, and the handler
// is called back directly on it before the call returns.
package com.loopj.android.http;

public class SyncHttpClient extends AsyncHttpClient {

    public SyncHttpClient() {
    }

    @Override
    void sendRequest(String method, String contextKey, int requestCode, String url, RequestParams params,
                     AsyncHttpResponseHandler handler) {
        execute(method, contextKey, requestCode, url, params, handler, null, true);
    }
}
