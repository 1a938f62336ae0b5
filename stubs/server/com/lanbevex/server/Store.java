package com.lanbevex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * What the server replacement stores, in memory: users (fields named as the app's UserBean), the
 * verify codes it sent, WeChat's codes and tokens, and tables of rows for the other areas. A fresh
 * store holds the seed content of seed.json beside it, its runners among the users.
 */
public final class Store {
    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** phone -> the last verify code sent to it */
    public final Map<String, String> verifyCodes = new HashMap<>();
    final Map<String, JsonObject> wechatCodes = new HashMap<>();
    final Map<String, JsonObject> wechatTokens = new HashMap<>();
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private long nextId;

    Store() {
        reset();
    }

    /** Back to a fresh install's server: the seed content and nothing else. */
    public synchronized void reset() {
        users.clear();
        verifyCodes.clear();
        wechatCodes.clear();
        wechatTokens.clear();
        tables.clear();
        nextId = 100001;
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)) {
            JsonObject seed = JsonParser.parseReader(in).getAsJsonObject();
            // the seed's runners fill the leaderboards; with no phone, password or WeChat id and a
            // token no one is told, none of them can log in
            for (JsonElement runner : seed.remove("users").getAsJsonArray()) {
                JsonObject user = runner.getAsJsonObject();
                user.addProperty("AuthonToken", UUID.randomUUID().toString());
                users.put(user.get("UserID").getAsString(), user);
            }
            for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
                List<JsonObject> rows = table(entry.getKey());
                for (JsonElement row : entry.getValue().getAsJsonArray()) {
                    rows.add(row.getAsJsonObject());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    /** The rows of one table, created empty on first use. */
    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public synchronized String newId() {
        return String.valueOf(nextId++);
    }

    public JsonObject user(String userID) {
        return userID == null ? null : users.get(userID);
    }

    public JsonObject userByField(String field, String value) {
        for (JsonObject user : users.values()) {
            if (user.has(field) && user.get(field).getAsString().equals(value)) {
                return user;
            }
        }
        return null;
    }

    /** A new user with its id, a fresh token and the counters a fresh account starts with. */
    public JsonObject addUser(String displayName) {
        JsonObject user = new JsonObject();
        String id = newId();
        user.addProperty("UserID", id);
        user.addProperty("DisplayName", displayName);
        user.addProperty("AuthonToken", UUID.randomUUID().toString());
        user.addProperty("PhotoUrl", "");
        user.addProperty("Signature", "");
        user.addProperty("ReceiveNotifyMsg", "1");
        user.addProperty("AutoUploadTrace", "0");
        // the map screens' settings a fresh account starts with: trace colour and line width, and
        // the run screens' screen, voice navigation and voice
        user.addProperty("TraceColor", "eee500");
        user.addProperty("TraceLineWidth", "10");
        // and the run screens' screen-on, voice navigation and voice (female)
        user.addProperty("ScreenBright", "0");
        user.addProperty("OpenVoiceNavigation", "1");
        user.addProperty("SoundVoice", "0");
        // the record screen's start and end markers, and the run count it adds to when a run is left
        user.addProperty("ShowStartMarker", "1");
        user.addProperty("ShowEndMarker", "1");
        user.addProperty("TotalRunNum", "0");
        user.addProperty("CreateTime", Api.now());
        users.put(id, user);
        return user;
    }

    /** A WeChat authorization code, as WeChat hands one to the app after the user agreed. */
    public synchronized String issueWechatCode(String nickname) {
        String code = "wx" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        JsonObject profile = new JsonObject();
        profile.addProperty("openid", "o" + Integer.toHexString(nickname.hashCode()));
        profile.addProperty("nickname", nickname);
        profile.addProperty("sex", "1");
        profile.addProperty("headimgurl", "");
        profile.addProperty("country", "CN");
        profile.addProperty("province", "");
        profile.addProperty("city", "");
        profile.addProperty("unionid", "u" + Integer.toHexString(nickname.hashCode()));
        wechatCodes.put(code, profile);
        return code;
    }

    static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        rows.forEach(array::add);
        return array;
    }
}
