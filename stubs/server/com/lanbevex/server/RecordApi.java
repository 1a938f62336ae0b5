package com.lanbevex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * The server replacement's endpoints for run records: upload (the runs table), view, delete,
 * publish, the run history by month, the runner's membership grade and a record's system trace.
 * A system trace that was published from a record names that record in its TracesPointsID.
 */
final class RecordApi {
    /** What a publish request costs: RecordMainActivity's dialog says "*需要扣除100个跑豆". */
    static final int PUBLISH_BEANS = 100;
    /** The picture of a system trace that has no thumbnail of its own. */
    private static final String PLACEHOLDER = "/trace/thumbnail.png";

    private RecordApi() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.on("user/saveCustomMapTrace", req -> {
            JsonObject user = req.user();
            String start = req.need("startTime", "开始时间为空");
            String collections = req.need("collections", "没有轨迹数据");
            String userID = user.get("UserID").getAsString();
            JsonObject run = new JsonObject();
            run.addProperty("TracesPointsID", store.newId());
            run.addProperty("HistoryMonthID", userID + "-" + start.substring(0, 4) + start.substring(5, 7));
            run.addProperty("UserID", userID);
            run.addProperty("Month", start.substring(0, 7));
            run.addProperty("CollectionID", req.param("collectionID", "0"));
            run.addProperty("Category", req.param("category", "run"));
            run.addProperty("StartTime", start);
            run.addProperty("FinishTime", req.param("finishTime", start));
            run.addProperty("TotalTimeSecond", req.param("totalTimeSecond", "0"));
            run.addProperty("OverallLength", req.param("overallLength", "0"));
            String county = req.param("countyID", "0");
            JsonObject[] place = place(store, county);
            run.addProperty("CityID", place == null ? "0" : str(place[1], "CityID"));
            run.addProperty("CountyID", county);
            run.addProperty("CityName", place == null ? "" : str(place[1], "City"));
            run.addProperty("ProvinceName", place == null ? "" : str(place[0], "Province"));
            run.addProperty("Step", req.param("step", "0"));
            run.addProperty("Steps", req.param("steps", ""));
            JsonArray traces = new JsonArray();
            for (String segment : collections.split("#")) {
                traces.add(segment);
            }
            run.add("Traces", traces);
            run.addProperty("IsFinished", req.param("IsFinished", "1"));
            run.addProperty("CreateTime", Api.now());
            store.table("runs").add(0, run);
            user.addProperty("TotalRunNum", String.valueOf(runsOf(store, userID).size()));
            JsonObject data = new JsonObject();
            data.addProperty("historyMonthID", str(run, "HistoryMonthID"));
            data.addProperty("collectionID", str(run, "TracesPointsID"));
            data.addProperty("cityID", str(run, "CityID"));
            data.addProperty("cityName", str(run, "CityName"));
            data.addProperty("provinceName", str(run, "ProvinceName"));
            return StubServer.data(data);
        });
        // the user's runs by month, newest first; pageNum months a page
        server.on("user/getHistories3", req -> {
            String userID = req.user().get("UserID").getAsString();
            Map<String, JsonObject> months = new LinkedHashMap<>();
            List<JsonObject> runs = runsOf(store, userID);
            runs.sort((a, b) -> str(b, "StartTime").compareTo(str(a, "StartTime")));
            for (JsonObject run : runs) {
                JsonObject month = months.computeIfAbsent(str(run, "HistoryMonthID"), id -> {
                    JsonObject m = new JsonObject();
                    m.addProperty("ID", id);
                    m.addProperty("Month", str(run, "Month"));
                    m.addProperty("UserID", userID);
                    m.addProperty("CreateTime", str(run, "CreateTime"));
                    m.addProperty("TotalLength", "0");
                    m.add("Collections", new JsonArray());
                    return m;
                });
                month.addProperty("TotalLength", String.valueOf(Math.round(number(month, "TotalLength") + number(run, "OverallLength"))));
                JsonObject row = run.deepCopy();
                row.remove("Traces");
                month.getAsJsonArray("Collections").add(row);
            }
            return StubServer.data(Api.page(new ArrayList<>(months.values()), req, "Details"));
        });
        server.on("trace/getHistoryRunTrace", req -> StubServer.data(record(store, req)));
        server.on("trace/getHistoryRunTraceWithDisplayNameAndPhotoUrl", req -> StubServer.data(record(store, req)));
        server.on("trace/addBrowseCountByTraceID", req -> {
            req.user();
            JsonObject run = run(store, req.param("collectionTraceID"));
            run.addProperty("BrowseCount", Api.intField(run, "BrowseCount") + 1);
            return StubServer.data(run.get("BrowseCount").getAsInt());
        });
        // 1 red, 2 blue, 3 yellow for a member, -1 for one whose membership ran out, 0 for one never paid
        server.on("common/getMembershipGrade", req -> {
            req.user();
            JsonObject member = store.user(req.param("memberUserID"));
            if (member == null) {
                throw new StubServer.Refusal("用户不存在");
            }
            JsonObject data = new JsonObject();
            data.addProperty("Grade", Api.isVip(member) ? Math.max(1, Api.intField(member, "Grade")) : member.has("VipUntil") ? -1 : 0);
            return StubServer.data(data);
        });
        server.on("user/deleteHistoryRunTrace", req -> {
            JsonObject run = own(store, req);
            store.table("runs").remove(run);
            req.user().addProperty("TotalRunNum", String.valueOf(runsOf(store, str(run, "UserID")).size()));
            return StubServer.data("");
        });
        server.on("user/requestPublishTrace", req -> {
            JsonObject user = req.user();
            JsonObject run = own(store, req);
            String author = req.need("author", "原创者不能为空");
            String name = req.need("traceName", "轨迹名称不能为空");
            for (JsonObject application : store.table("applications")) {
                if (str(application, "CollectionID").equals(str(run, "TracesPointsID")) && !"2".equals(str(application, "Status"))) {
                    throw new StubServer.Refusal("该记录已申请发布");
                }
            }
            Api.spendBeans(store, user, PUBLISH_BEANS, "申请发布轨迹：" + name);
            JsonObject application = new JsonObject();
            application.addProperty("ID", store.newId());
            application.addProperty("UserID", str(user, "UserID"));
            application.addProperty("CollectionID", str(run, "TracesPointsID"));
            application.addProperty("TraceName", name);
            application.addProperty("Author", author);
            application.addProperty("Type", "record");
            application.addProperty("Status", "0");
            application.addProperty("RefusedReason", "");
            application.addProperty("CreateTime", Api.now());
            application.addProperty("UpdateTime", Api.now());
            application.addProperty("ThumbnailSmallUrl", "");
            store.table("applications").add(0, application);
            return StubServer.data("");
        });
        // the system trace published from the record
        server.on("trace/getSystemTraceID4Record", req -> {
            req.user();
            String record = str(run(store, req.param("collectionTraceID")), "TracesPointsID");
            for (JsonObject trace : store.table("traces")) {
                if (record.equals(str(trace, "TracesPointsID"))) {
                    return StubServer.data(str(trace, "ID"));
                }
            }
            throw new StubServer.Refusal("该记录还没有发布成系统轨迹");
        });
        server.on("trace/getSystemTraceUrl", req -> {
            req.user();
            String id = req.param("collectionID", "");
            for (JsonObject trace : store.table("traces")) {
                if (id.equals(str(trace, "ID"))) {
                    String url = str(trace, "ThumbnailUrl");
                    return StubServer.data(url.isEmpty() ? "http://localhost:" + server.port + PLACEHOLDER : url);
                }
            }
            throw new StubServer.Refusal("系统轨迹不存在");
        });
        server.onRaw(PLACEHOLDER, "image/png", req -> placeholder());
    }

    /** A stored run as the record screen reads it, with its runner's name and photo. */
    private static JsonObject record(Store store, StubServer.Req req) throws StubServer.Refusal {
        req.user();
        JsonObject record = run(store, req.param("collectionID")).deepCopy();
        JsonObject runner = store.user(str(record, "UserID"));
        record.addProperty("DisplayName", runner == null ? "" : str(runner, "DisplayName"));
        record.addProperty("PhotoUrl", runner == null ? "" : str(runner, "PhotoUrl"));
        return record;
    }

    private static JsonObject run(Store store, String tracesPointsID) throws StubServer.Refusal {
        for (JsonObject run : store.table("runs")) {
            if (str(run, "TracesPointsID").equals(tracesPointsID)) {
                return run;
            }
        }
        throw new StubServer.Refusal("记录不存在");
    }

    /** The user's own run named by historyMonthID and collectionID. */
    private static JsonObject own(Store store, StubServer.Req req) throws StubServer.Refusal {
        JsonObject run = run(store, req.param("collectionID"));
        if (!str(run, "UserID").equals(str(req.user(), "UserID")) || !str(run, "HistoryMonthID").equals(req.param("historyMonthID"))) {
            throw new StubServer.Refusal("记录不存在");
        }
        return run;
    }

    private static List<JsonObject> runsOf(Store store, String userID) {
        List<JsonObject> runs = new ArrayList<>();
        for (JsonObject run : store.table("runs")) {
            if (userID.equals(str(run, "UserID"))) {
                runs.add(run);
            }
        }
        return runs;
    }

    /** {province, city} of an adcode (a district's code names its city in the first four digits). */
    private static JsonObject[] place(Store store, String adcode) {
        if (adcode.length() != 6) {
            return null;
        }
        for (JsonObject province : store.table("provinces")) {
            for (JsonElement city : province.getAsJsonArray("Cities")) {
                if (str(city.getAsJsonObject(), "CityID").startsWith(adcode.substring(0, 4))) {
                    return new JsonObject[] {province, city.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    private static String placeholder() throws StubServer.Refusal {
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x1E88E5));
        g.fillRect(0, 0, 100, 100);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new StubServer.Refusal(e.getMessage());
        }
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static double number(JsonObject row, String field) {
        try {
            return Double.parseDouble(str(row, field));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String str(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
    }
}
