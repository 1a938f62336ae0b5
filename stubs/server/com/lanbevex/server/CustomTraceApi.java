package com.lanbevex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The server replacement's endpoints for designing and keeping custom routes and playground shapes:
 * rows of the customTraces table, each a user's own, with its points and its uploaded screenshot
 * (served back at the row's ThumbnailSmallUrl).
 */
final class CustomTraceApi {
    private CustomTraceApi() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.on("user/getCustomDrawTrace", req -> {
            String user = req.user().get("UserID").getAsString();
            String type = req.param("type", "map");
            // pinned rows first, then the rest; each group newest (or last pinned) first
            List<JsonObject> rows = new ArrayList<>();
            for (boolean pinned : new boolean[]{true, false}) {
                for (JsonObject row : store.table("customTraces")) {
                    if (row.get("UserID").getAsString().equals(user) && row.get("Type").getAsString().equals(type)
                            && "1".equals(row.get("IsTop").getAsString()) == pinned) {
                        rows.add(row);
                    }
                }
            }
            return StubServer.data(Api.page(rows, req, "Traces"));
        });
        server.on("user/modifyNameCustomTrace", req -> {
            JsonObject row = own(store, req, req.param("ID"));
            String name = req.need("traceName", "轨迹名称不能为空");
            if (name.length() > 15) {
                throw new StubServer.Refusal("轨迹名称最多不超过15个字符");
            }
            row.addProperty("TraceName", name);
            return StubServer.data("");
        });
        server.on("user/markCustomTrace", req -> {
            own(store, req, req.param("ID")).addProperty("Mark", "1".equals(req.param("mark")) ? "1" : "0");
            return StubServer.data("");
        });
        server.on("user/topCustomTrace", req -> {
            JsonObject row = own(store, req, req.param("ID"));
            store.table("customTraces").remove(row);
            store.table("customTraces").add(0, row);
            row.addProperty("IsTop", "1");
            return StubServer.data("");
        });
        server.on("user/deleteCustomTrace", req -> {
            store.table("customTraces").remove(own(store, req, req.param("ID")));
            return StubServer.data("");
        });
        server.on("user/getCustomDrawTraceLine2", req -> StubServer.data(own(store, req, req.param("id"))));
        server.onRaw("/upload/saveCustomTraceByScreenshot", "application/json; charset=utf-8", req -> {
            JsonObject user = req.user();
            String name = req.need("traceName", "请输入轨迹名称");
            if (name.length() > 15) {
                throw new StubServer.Refusal("轨迹名称最多可输入15个字符");
            }
            String collections = req.need("collections", "轨迹点为空");
            byte[] screenshot = req.files.get(req.param("fileName", "").split(",")[0]);
            if (screenshot == null || screenshot.length == 0) {
                throw new StubServer.Refusal("请上传轨迹截图");
            }
            JsonObject row = new JsonObject();
            String id = store.newId();
            row.addProperty("ID", id);
            row.addProperty("UserID", user.get("UserID").getAsString());
            row.addProperty("Type", "playground".equals(req.param("type")) ? "playground" : "map");
            row.addProperty("TraceName", name);
            row.addProperty("Remark", req.param("remark", ""));
            row.addProperty("OverallLength", String.valueOf(Math.round(parse(req.param("overallLength")))));
            row.addProperty("Traces", collections);
            row.addProperty("OriginTraces", req.param("originTraces", ""));
            String thumbnail = "upload/customTrace/" + id + ".jpg";
            server.onRaw("/" + thumbnail, "image/jpeg", image -> new String(screenshot, StandardCharsets.ISO_8859_1));
            row.addProperty("ThumbnailSmallUrl", "http://" + req.host + "/" + thumbnail);
            row.addProperty("Mark", "0");
            row.addProperty("IsTop", "0");
            row.addProperty("CreateTime", Api.now());
            row.addProperty("Source", "自定义");
            row.addProperty("DisplayName", user.get("DisplayName").getAsString());
            row.add("SharedWith", new JsonArray());
            store.table("customTraces").add(0, row);
            JsonObject answer = new JsonObject();
            answer.addProperty("ret", 0);
            answer.addProperty("msg", "");
            answer.add("result", StubServer.data(id));
            return answer.toString();
        });
    }

    /** The user's own custom trace of that ID. */
    private static JsonObject own(Store store, StubServer.Req req, String id) throws StubServer.Refusal {
        String user = req.user().get("UserID").getAsString();
        for (JsonObject row : store.table("customTraces")) {
            if (row.get("ID").getAsString().equals(id) && row.get("UserID").getAsString().equals(user)) {
                return row;
            }
        }
        throw new StubServer.Refusal("轨迹不存在");
    }

    private static double parse(String number) {
        try {
            return Double.parseDouble(number);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
