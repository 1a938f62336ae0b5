package com.lanbevex.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Replacement of the app's own server, which can't be had: a small working server on the JDK's
 * HTTP server. It answers the endpoints the app calls at AppConfig.BASE_URL's path
 * /api/{sign}/{version}/{group}/{name} in the JSON shape the app parses
 * ({ret, msg, result:{data, timeStamp, errorMsg}}), DES-encrypted as {"encryped": ...} when the
 * request carries encrypt=1, and computes each answer from what was sent and what it stores in
 * memory (Store). Each *Api class beside it registers one area's endpoints.
 * Start it alone: mvn -q test-compile exec:java -Dexec.mainClass=com.lanbevex.server.StubServer
 * -Dexec.classpathScope=test [-Dexec.args=PORT]
 */
public final class StubServer {
    public static final int DEFAULT_PORT = 18089;
    /** The DES key the app's AppConfig.AppSecretKey holds. */
    static final String SECRET_KEY = "Lb7x2Qe9";

    /** An endpoint: returns the "result" object of a success, or throws Refusal. */
    public interface Endpoint {
        JsonObject handle(Req req) throws Refusal;
    }

    /**
     * A raw endpoint answers with its own body (WeChat's calls, uploads' pages, html); an image/*
     * body is its bytes as ISO-8859-1 text.
     */
    public interface RawEndpoint {
        String handle(Req req) throws Refusal;
    }

    /** A refusal: ret 1 with the message in msg and result.errorMsg. */
    public static class Refusal extends Exception {
        public Refusal(String msg) {
            super(msg);
        }
    }

    private static StubServer running;

    public final Store store = new Store();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, RawEndpoint> rawEndpoints = new HashMap<>();
    private final Map<String, String> rawTypes = new HashMap<>();
    private final HttpServer http;
    final int port;
    final Gson gson = new Gson();

    private StubServer(int port) throws IOException {
        this.port = port;
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        AccountApi.register(this);
        HomeApi.register(this);
        GalleryApi.register(this);
        TraceRunApi.register(this);
        RunApi.register(this);
        RecordApi.register(this);
        CustomTraceApi.register(this);
        CenterApi.register(this);
        BeansApi.register(this);
        EventApi.register(this);
        http.start();
        log("listening on http://localhost:" + port + "/");
    }

    /** Starts the server once per process on the port, or returns the one already running. */
    public static synchronized StubServer start(int port) throws IOException {
        if (running == null) {
            running = new StubServer(port);
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
    }

    /** Registers group/name under /api/{sign}/{version}/group/name. */
    public void on(String groupAndName, Endpoint endpoint) {
        endpoints.put(groupAndName, endpoint);
    }

    /** Registers a path answered with a raw body of the given content type. */
    public void onRaw(String path, String contentType, RawEndpoint endpoint) {
        rawEndpoints.put(path, endpoint);
        rawTypes.put(path, contentType);
    }

    static void log(String line) {
        System.out.println("[server] " + line);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        String body;
        String type = "application/json; charset=utf-8";
        Req req = null;
        try {
            req = Req.read(exchange, store);
            String[] parts = path.split("/");
            if (parts.length == 6 && "api".equals(parts[1])) {
                req.version = parts[3];
                body = answer(parts[4] + "/" + parts[5], req);
            } else if (rawEndpoints.containsKey(path)) {
                type = rawTypes.get(path);
                synchronized (store) {
                    body = rawEndpoints.get(path).handle(req);
                }
            } else {
                status = 404;
                body = "{\"ret\":404,\"msg\":\"no such endpoint\"}";
            }
        } catch (Refusal refusal) {
            body = refusal(refusal.getMessage()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = "{\"ret\":500,\"msg\":\"server error\"}";
        }
        if (req != null && !req.files.isEmpty()) {
            // an upload: its files by name and size in place of their bytes
            Map<String, String> files = new LinkedHashMap<>();
            req.files.forEach((name, bytes) -> files.put(name, bytes.length + " bytes"));
            log(path.substring(1) + " " + req.params + " " + files + " -> " + body);
        }
        // an image's raw body holds its bytes as ISO-8859-1 characters
        byte[] bytes = body.getBytes(type.startsWith("image/") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String name, Req req) throws Exception {
        Endpoint endpoint = endpoints.get(name);
        JsonObject answer;
        if (endpoint == null) {
            log("unknown endpoint " + name);
            answer = refusal("未知接口 " + name);
        } else {
            try {
                JsonObject result;
                synchronized (store) {
                    result = endpoint.handle(req);
                }
                answer = new JsonObject();
                answer.addProperty("ret", 0);
                answer.addProperty("msg", "");
                answer.add("result", result);
            } catch (Refusal refusal) {
                answer = refusal(refusal.getMessage());
            }
        }
        log(name + " " + req.params + " -> " + answer);
        if ("1".equals(req.param("encrypt"))) {
            JsonObject wrapped = new JsonObject();
            wrapped.addProperty("encryped", encrypt(answer.toString()));
            return wrapped.toString();
        }
        return answer.toString();
    }

    private static JsonObject refusal(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", 1);
        answer.addProperty("msg", message);
        JsonObject result = new JsonObject();
        result.addProperty("errorMsg", message);
        answer.add("result", result);
        return answer;
    }

    /** The success result {data, timeStamp}. */
    public static JsonObject data(JsonElement data) {
        JsonObject result = new JsonObject();
        result.add("data", data);
        result.addProperty("timeStamp", String.valueOf(System.currentTimeMillis()));
        return result;
    }

    /** A success whose data is a plain value. */
    public static JsonObject data(Object value) {
        JsonObject holder = new JsonObject();
        if (value instanceof Number) {
            holder.addProperty("v", (Number) value);
        } else {
            holder.addProperty("v", value == null ? null : String.valueOf(value));
        }
        return data(holder.get("v"));
    }

    static String encrypt(String plain) throws Exception {
        byte[] key = SECRET_KEY.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, 0, 8, "DES"), new IvParameterSpec(key, 0, 8));
        return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    /** One request: its form or multipart fields, its files, and the user it names. */
    public static final class Req {
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        /** The app's version, from the path /api/{sign}/{version}/... */
        public String version;
        /** host:port the request was sent to */
        public String host;
        private final Store store;

        private Req(Store store) {
            this.store = store;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String fallback) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? fallback : value;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        /** A required field. */
        public String need(String name, String message) throws Refusal {
            String value = params.get(name);
            if (value == null || value.trim().isEmpty()) {
                throw new Refusal(message);
            }
            return value.trim();
        }

        /** The user named by userID, whose authonToken must match. */
        public JsonObject user() throws Refusal {
            JsonObject user = store.user(params.get("userID"));
            if (user == null || !user.get("AuthonToken").getAsString().equals(params.get("authonToken"))) {
                throw new Refusal("登录已失效，请重新登录");
            }
            return user;
        }

        static Req read(HttpExchange exchange, Store store) throws IOException {
            Req req = new Req(store);
            req.host = exchange.getRequestHeaders().getFirst("Host");
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                req.parseForm(query);
            }
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                req.parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else if (body.length > 0) {
                req.parseForm(new String(body, StandardCharsets.UTF_8));
            }
            return req;
        }

        private void parseForm(String form) {
            for (String pair : form.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + boundary)) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd < 0) {
                    continue;
                }
                String headers = part.substring(0, headerEnd);
                String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
                int nameAt = headers.indexOf("name=\"");
                if (nameAt < 0) {
                    continue;
                }
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                if (headers.contains("filename=\"")) {
                    files.put(name, bytes);
                } else {
                    params.put(name, new String(bytes, StandardCharsets.UTF_8));
                }
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
