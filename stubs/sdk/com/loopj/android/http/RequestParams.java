// Stand-in for android-async-http's RequestParams, matching the app's customised fork of that
// library (no registry serves the fork): text parameters, added parameters and files, encoded as
// a URL-encoded form or as multipart/form-data.
package com.loopj.android.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
    private final Map<String, String> urlParams = new LinkedHashMap<>();
    private final List<String[]> addedParams = new ArrayList<>();
    private final Map<String, File> files = new LinkedHashMap<>();
    private final Map<String, String> fileTypes = new LinkedHashMap<>();

    public RequestParams() {
    }

    public void put(String key, String value) {
        // A null value is kept as an empty string, while android-async-http's RequestParams drops
        // a pair whose key or value is null.
        urlParams.put(key, value == null ? "" : value);
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, File file, String contentType) throws FileNotFoundException {
        if (file == null || !file.exists()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        files.put(key, file);
        fileTypes.put(key, contentType);
    }

    /** Adds one more value under the key; put() values come first, then these in order. */
    public void add(String key, String value) {
        // Here too a null value becomes an empty string, where the library adds nothing.
        addedParams.add(new String[]{key, value == null ? "" : value});
    }

    private List<String[]> textParams() {
        List<String[]> all = new ArrayList<>();
        for (Map.Entry<String, String> e : urlParams.entrySet()) {
            all.add(new String[]{e.getKey(), e.getValue()});
        }
        all.addAll(addedParams);
        return all;
    }

    boolean hasFiles() {
        return !files.isEmpty();
    }

    /** The text parameters as "k=v&k=v", URL-encoded in UTF-8. */
    String getEncoded() {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] p : textParams()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(p[0], "UTF-8")).append('=').append(URLEncoder.encode(p[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /** Writes all parameters and files as a multipart/form-data body. */
    void writeMultipart(OutputStream out, String boundary) throws IOException {
        for (String[] p : textParams()) {
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p[0]
                    + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + p[1] + "\r\n");
        }
        for (Map.Entry<String, File> e : files.entrySet()) {
            String type = fileTypes.get(e.getKey());
            write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                    + "\"; filename=\"" + e.getValue().getName() + "\"\r\nContent-Type: "
                    + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
            try (InputStream in = new FileInputStream(e.getValue())) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
            }
            write(out, "\r\n");
        }
        write(out, "--" + boundary + "--\r\n");
    }

    private static void write(OutputStream out, String s) throws IOException {
        out.write(s.getBytes(StandardCharsets.UTF_8));
    }

    /** The text parameters as "k=v&k=v" with raw values: put() ones first, then add() ones. */
    @Override
    public String toString() {
        // Files are left out, while the library's toString lists each file as key=FILE.
        StringBuilder sb = new StringBuilder();
        for (String[] p : textParams()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(p[0]).append('=').append(p[1]);
        }
        return sb.toString();
    }
}
