package com.lanbevex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/** The server replacement's endpoints for running along a system, playground or custom trace. */
final class TraceRunApi {
    /** What an application to publish a custom route costs (the app tells the user so). */
    static final int PUBLISH_BEANS = 100;

    private TraceRunApi() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        // a system trace (road or playground) with its points, for the run screens
        server.on("trace/getMapTraceSystem", req -> {
            req.user();
            String id = req.need("collectionID", "找不到系统轨迹ID");
            for (JsonObject trace : store.table("traces")) {
                if (trace.get("ID").getAsString().equals(id)) {
                    return StubServer.data(trace);
                }
            }
            throw new StubServer.Refusal("轨迹不存在");
        });
        server.on("user/getCustomDrawTraceLine", req -> {
            JsonObject row = customTrace(store, req.need("id", "找不到自定义轨迹ID"));
            if (row == null || !row.get("UserID").getAsString().equals(req.user().get("UserID").getAsString())) {
                throw new StubServer.Refusal("轨迹不存在");
            }
            return StubServer.data(line(store, row));
        });
        // someone else's route: Status 0 once the author withdrew it (deleted, or no longer shared with this user)
        server.on("trace/getSharedCustomDrawTraceLine", req -> {
            String me = req.user().get("UserID").getAsString();
            JsonObject row = customTrace(store, req.need("id", "找不到自定义轨迹ID"));
            boolean shared = row != null && row.get("UserID").getAsString().equals(req.param("authorID"))
                    && sharedWith(row).contains(new JsonPrimitive(me));
            JsonObject data = shared ? line(store, row) : new JsonObject();
            data.addProperty("Status", shared ? 1 : 0);
            return StubServer.data(data);
        });
        server.on("trace/shareCustomTrace", req -> {
            JsonObject user = req.user();
            JsonObject row = customTrace(store, req.need("collectionID", "找不到自定义轨迹ID"));
            if (row == null || !row.get("UserID").getAsString().equals(user.get("UserID").getAsString())) {
                throw new StubServer.Refusal("轨迹不存在");
            }
            String friend = req.need("toUserID", "好友ID不能为空");
            if (store.user(friend) == null) {
                throw new StubServer.Refusal("好友不存在");
            }
            if (friend.equals(user.get("UserID").getAsString())) {
                throw new StubServer.Refusal("不能分享给自己");
            }
            JsonArray with = sharedWith(row);
            if (!with.contains(new JsonPrimitive(friend))) {
                with.add(friend);
            }
            row.add("SharedWith", with);
            // the name typed for the friend, which the friend's list shows
            JsonObject names = row.has("SharedNames") ? row.getAsJsonObject("SharedNames") : new JsonObject();
            names.addProperty(friend, req.param("traceName", row.get("TraceName").getAsString()));
            row.add("SharedNames", names);
            return StubServer.data("");
        });
        // the author name of the user's latest publish application, "" before the first
        server.on("user/getLatestPublishTraceAuthorName", req -> {
            String me = req.user().get("UserID").getAsString();
            String author = "";
            String latest = "";
            for (JsonObject application : store.table("applications")) {
                String time = application.get("CreateTime").getAsString();
                if (application.get("UserID").getAsString().equals(me) && time.compareTo(latest) >= 0) {
                    latest = time;
                    author = application.get("Author").getAsString();
                }
            }
            return StubServer.data(author);
        });
        server.on("user/requestPublishCustomTrace", req -> {
            JsonObject user = req.user();
            JsonObject row = customTrace(store, req.need("collectionID", "找不到自定义轨迹ID"));
            if (row == null || !row.get("UserID").getAsString().equals(user.get("UserID").getAsString())) {
                throw new StubServer.Refusal("轨迹不存在");
            }
            String author = req.need("author", "原创者不能为空");
            String name = req.need("traceName", "轨迹名称不能为空");
            for (JsonObject application : store.table("applications")) {
                if (application.get("CollectionID").getAsString().equals(row.get("ID").getAsString())
                        && "0".equals(application.get("Status").getAsString())) {
                    throw new StubServer.Refusal("已申请，等待审核");
                }
            }
            Api.spendBeans(store, user, PUBLISH_BEANS, "申请发布轨迹：" + name);
            JsonObject application = new JsonObject();
            application.addProperty("ID", store.newId());
            application.addProperty("UserID", user.get("UserID").getAsString());
            application.addProperty("CollectionID", row.get("ID").getAsString());
            application.addProperty("TraceName", name);
            application.addProperty("Author", author);
            application.addProperty("Type", "custom");
            application.addProperty("Status", "0");
            application.addProperty("RefusedReason", "");
            application.addProperty("CreateTime", Api.now());
            application.addProperty("UpdateTime", Api.now());
            application.addProperty("ThumbnailSmallUrl", row.has("ThumbnailSmallUrl") ? row.get("ThumbnailSmallUrl").getAsString() : "");
            store.table("applications").add(0, application);
            return StubServer.data("");
        });
    }

    private static JsonObject customTrace(Store store, String id) {
        for (JsonObject row : store.table("customTraces")) {
            if (row.get("ID").getAsString().equals(id)) {
                return row;
            }
        }
        return null;
    }

    private static JsonArray sharedWith(JsonObject row) {
        JsonElement with = row.get("SharedWith");
        if (with == null || with.isJsonNull()) {
            return new JsonArray();
        }
        return with.isJsonArray() ? with.getAsJsonArray() : JsonParser.parseString(with.getAsString()).getAsJsonArray();
    }

    /** A custom route as the run screens read it, with its author's name. */
    private static JsonObject line(Store store, JsonObject row) {
        JsonObject data = new JsonObject();
        for (String field : new String[] {"ID", "Type", "TraceName", "Traces", "OverallLength", "CreateTime"}) {
            data.add(field, row.get(field));
        }
        JsonObject author = store.user(row.get("UserID").getAsString());
        data.addProperty("UserName", author != null ? author.get("DisplayName").getAsString()
                : row.has("DisplayName") ? row.get("DisplayName").getAsString() : "");
        return data;
    }
}
