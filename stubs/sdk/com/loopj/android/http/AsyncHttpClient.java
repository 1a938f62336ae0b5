// Stand-in for android-async-http's AsyncHttpClient, in the form of the app's customised fork of
// that library (no registry serves it): requests carry a context key and a request code, run over
// java.net.HttpURLConnection on a small pool of worker threads, and are cancelled by request code.
package com.loopj.android.http;

import org.apache.http.Header;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class AsyncHttpClient {
    private static final Header[] NO_HEADERS = new Header[0];

    private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "AsyncHttpClient");
        t.setDaemon(true);
        return t;
    });
    private final Map<Integer, List<FutureTask<Void>>> running = new HashMap<>();
    private volatile int timeout = 10000;

    public AsyncHttpClient() {
    }

    /** Connect and read timeout in milliseconds. */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return timeout;
    }

    /** Cancels the running requests of this code; a cancelled request reports nothing. */
    public void cancelRequests(int requestCode, boolean mayInterruptIfRunning) {
        List<FutureTask<Void>> tasks;
        synchronized (running) {
            tasks = running.remove(requestCode);
        }
        if (tasks != null) {
            for (FutureTask<Void> task : tasks) {
                task.cancel(mayInterruptIfRunning);
            }
        }
    }

    public void get(String contextKey, int requestCode, String url, RequestParams params,
                    AsyncHttpResponseHandler responseHandler) {
        sendRequest("GET", contextKey, requestCode, url, params, responseHandler);
    }

    public void post(String contextKey, int requestCode, String url, RequestParams params,
                     AsyncHttpResponseHandler responseHandler) {
        sendRequest("POST", contextKey, requestCode, url, params, responseHandler);
    }

    public void put(String contextKey, int requestCode, String url, RequestParams params,
                    AsyncHttpResponseHandler responseHandler) {
        sendRequest("PUT", contextKey, requestCode, url, params, responseHandler);
    }

    public void delete(String contextKey, int requestCode, String url, AsyncHttpResponseHandler responseHandler) {
        sendRequest("DELETE", contextKey, requestCode, url, null, responseHandler);
    }

    @SuppressWarnings("unchecked")
    void sendRequest(final String method, final String contextKey, final int requestCode, final String url,
                     final RequestParams params, final AsyncHttpResponseHandler handler) {
        final FutureTask<Void>[] self = new FutureTask[1];
        FutureTask<Void> task = new FutureTask<>(() -> {
            try {
                execute(method, contextKey, requestCode, url, params, handler, self[0], false);
            } finally {
                synchronized (running) {
                    List<FutureTask<Void>> tasks = running.get(requestCode);
                    if (tasks != null) {
                        tasks.remove(self[0]);
                    }
                }
            }
        }, null);
        self[0] = task;
        synchronized (running) {
            running.computeIfAbsent(requestCode, k -> new ArrayList<>()).add(task);
        }
        pool.execute(task);
    }

    /** Runs one request and hands the result to the handler, unless the task was cancelled. */
    final void execute(String method, String contextKey, int requestCode, String url, RequestParams params,
                       AsyncHttpResponseHandler handler, FutureTask<Void> task, boolean direct) {
        int status = 0;
        byte[] body = null;
        Throwable error = null;
        HttpURLConnection conn = null;
        // Each request is tried only once here, whereas the library retries a failed request
        // several times before it reports the failure.
        try {
            boolean hasBody = method.equals("POST") || method.equals("PUT");
            String query = params == null ? "" : params.getEncoded();
            if (!hasBody && !query.isEmpty()) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            if (hasBody) {
                conn.setDoOutput(true);
                if (params != null && params.hasFiles()) {
                    String boundary = UUID.randomUUID().toString();
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    try (OutputStream out = conn.getOutputStream()) {
                        params.writeMultipart(out, boundary);
                    }
                } else {
                    byte[] form = query.getBytes(StandardCharsets.UTF_8);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    conn.setFixedLengthStreamingMode(form.length);
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(form);
                    }
                }
            }
            status = conn.getResponseCode();
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            body = readAll(in);
            if (status < 200 || status >= 300) {
                error = new IOException("HTTP " + status + " " + conn.getResponseMessage());
            }
        } catch (Exception e) {
            error = e;
            body = null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (task == null || !task.isCancelled()) {
            // The handler always gets an empty header array here, whereas the library hands over
            // the headers of the response.
            handler.sendResult(status, NO_HEADERS, body, error, contextKey, requestCode, direct);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream s = in) {
                byte[] buf = new byte[8192];
                for (int n; (n = s.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
            }
        }
        return out.toByteArray();
    }
}
