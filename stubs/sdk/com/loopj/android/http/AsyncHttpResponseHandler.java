// Stand-in for android-async-http's AsyncHttpResponseHandler, in the form of the app's customised
// fork of that library (no registry serves it): callbacks carry the answer text and the request
// code. Callbacks run on the looper of the thread that made the handler, unless
// getUseSynchronousMode() is true or that thread had no looper.
package com.loopj.android.http;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;

import java.nio.charset.StandardCharsets;

public abstract class AsyncHttpResponseHandler {
    private final Looper looper;

    public AsyncHttpResponseHandler() {
        looper = Looper.myLooper();
    }

    /** A 2xx answer: msg is the body as UTF-8 text, index the request code. */
    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody, String msg, int index);

    /** A non-2xx answer (body given) or an I/O failure (status 0, body null): msg is the error message. */
    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error,
                                   String msg, int index);

    /**
     * This is always false here unless a subclass overrides it; the library stores a flag that
     * callers set with setUseSynchronousMode.
     */
    public boolean getUseSynchronousMode() {
        return false;
    }

    /** Hands one result over: error is null for a 2xx answer. */
    void onResult(int statusCode, Header[] headers, byte[] body, Throwable error, String contextKey, int requestCode) {
        if (error == null) {
            onSuccess(statusCode, headers, body, text(body), requestCode);
        } else {
            onFailure(statusCode, headers, body, error, error.getMessage(), requestCode);
        }
    }

    final void sendResult(final int statusCode, final Header[] headers, final byte[] body, final Throwable error,
                          final String contextKey, final int requestCode, boolean direct) {
        Runnable r = () -> onResult(statusCode, headers, body, error, contextKey, requestCode);
        if (direct || getUseSynchronousMode() || looper == null) {
            r.run();
        } else {
            new Handler(looper).post(r);
        }
    }

    static String text(byte[] body) {
        return body == null ? null : new String(body, StandardCharsets.UTF_8);
    }
}
