package com.lanbevex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The server replacement's endpoints for events, trace detail, comments, likes, notices.
 * Tables: events and notices (seed content), traceLines (a trace's texts, seed content),
 * registrations, comments, nearby (pictures near a trace, with their bytes in nearbyPictures),
 * likes (one row per user and liked thing), traceBrowses. Everything else is computed: an event's
 * status from its times and now, its registered count from registrations, a result from the
 * registrants' finished runs on the event's trace, counts of likes from likes.
 */
final class EventApi {
    static final String[] STATUS_TEXTS = {"未开始", "进行中", "已完成"};
    static final String[] GENDERS = {"", "男", "女"};
    /** Rows the comment and nearby honour lists show, and traces the old home page recommends. */
    static final int RANKING_SIZE = 3;
    static final int RECOMMENDED = 5;
    static final int MAX_TEXT = 255;

    private EventApi() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.on("activities/getActivities", req -> {
            int status = req.intParam("status", -1);
            String cityID = req.param("cityID", "-1");
            String provinceID = req.param("provinceID", "-1");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject event : store.table("events")) {
                if ((status == -1 || status(event) == status) && ("-1".equals(cityID) || cityID.equals(str(event, "CityID")))
                        && ("-1".equals(provinceID) || provinceID.equals(str(event, "ProvinceID")))) {
                    rows.add(eventRow(store, event, null));
                }
            }
            rows.sort(Comparator.comparing((JsonObject e) -> str(e, "StartTime")).reversed());
            return StubServer.data(Api.page(rows, req, "Activities"));
        });
        server.on("activities/getActivity", req -> {
            JsonObject event = event(store, req);
            event.addProperty("BrowseCount", Api.intField(event, "BrowseCount") + 1);
            return StubServer.data(eventRow(store, event, store.user(req.param("userID"))));
        });
        server.on("activities/getRegisterActivityUsers", req -> {
            JsonObject event = event(store, req);
            JsonArray people = new JsonArray();
            for (JsonObject registration : registrations(store, event)) {
                JsonObject row = new JsonObject();
                row.addProperty("ActID", str(event, "ID"));
                row.addProperty("UserID", str(registration, "UserID"));
                row.addProperty("UserName", str(registration, "UserName"));
                row.addProperty("Age", str(registration, "Age"));
                row.addProperty("Gender", gender(registration));
                row.addProperty("CreateTime", str(registration, "CreateTime"));
                people.add(row);
            }
            JsonObject data = new JsonObject();
            data.addProperty("Total", people.size());
            data.addProperty("StatusText", registrationClosed(store, event, null) == null ? "报名中" : "报名已截止");
            data.add("ActivityParticipants", people);
            return StubServer.data(data);
        });
        server.on("user/registerActivity", req -> {
            JsonObject user = req.user();
            JsonObject event = event(store, req);
            String closed = registrationClosed(store, event, user);
            if (closed != null) {
                throw new StubServer.Refusal(closed);
            }
            String name = req.need("name", "请填写姓名");
            String phoneNumber = req.need("phoneNumber", "请填写手机号");
            JsonObject registration = new JsonObject();
            registration.addProperty("ID", store.newId());
            registration.addProperty("ActID", str(event, "ID"));
            registration.addProperty("UserID", str(user, "UserID"));
            registration.addProperty("UserName", name);
            registration.addProperty("Age", req.param("age", ""));
            registration.addProperty("Gender", "2".equals(req.param("gender")) ? "2" : "1");
            registration.addProperty("WorkCity", req.param("workCity", ""));
            registration.addProperty("PhoneNumber", phoneNumber);
            registration.addProperty("EmergencyContactor", req.param("emergencyContactor", ""));
            registration.addProperty("EmergencyContactorPhone", req.param("emergencyContactorPhone", ""));
            registration.addProperty("BuyInsurance", req.param("buyInsurance", "0"));
            registration.addProperty("CreateTime", Api.now());
            store.table("registrations").add(registration);
            return StubServer.data(registration.get("ID").getAsString());
        });
        server.on("activities/getActivityResult", req -> eventResult(store, event(store, req)));

        server.on("trace/getTraceLineInfo", req -> traceLineInfo(store, req));
        server.on("user/likeTraceLine", req -> {
            String collectionID = trace(store, req.param("collectionID")).get("ID").getAsString();
            return like(store, req.user(), "trace", collectionID);
        });
        server.on("user/likeRecord", req -> {
            JsonObject user = req.user();
            String recordID = req.param("recordID");
            JsonObject run = recordID != null ? first(store.table("runs"), r -> recordID.equals(str(r, "TracesPointsID")))
                    : bestRun(store, str(trace(store, req.param("collectionID")), "ID"));
            if (run == null) {
                throw new StubServer.Refusal("记录不存在");
            }
            return like(store, user, "record", str(run, "TracesPointsID"));
        });
        server.on("user/likeComment", req -> {
            JsonObject user = req.user();
            String commentID = req.param("commentID");
            JsonObject comment = commentID != null ? first(store.table("comments"), c -> commentID.equals(str(c, "ID")))
                    : bestComment(store, str(trace(store, req.param("collectionID")), "ID"));
            if (comment == null) {
                throw new StubServer.Refusal("评论不存在");
            }
            return like(store, user, "comment", str(comment, "ID"));
        });
        server.on("user/likeNearby", req -> {
            JsonObject user = req.user();
            String nearbyID = req.param("nearbyID", "");
            if (first(store.table("nearby"), n -> nearbyID.equals(str(n, "ID"))) == null) {
                throw new StubServer.Refusal("照片不存在");
            }
            return like(store, user, "nearby", nearbyID);
        });
        server.on("trace/getCommentInfo", req -> {
            String collectionID = str(trace(store, req.param("collectionID")), "ID");
            List<JsonObject> comments = newest(store.table("comments"), collectionID);
            return StubServer.data(withRanking(store, req, comments, "comment", "Comment"));
        });
        server.on("user/submitComment", req -> {
            JsonObject user = req.user();
            String collectionID = str(trace(store, req.param("collectionID")), "ID");
            String content = req.need("comment", "评论不能为空");
            if (content.length() > MAX_TEXT) {
                throw new StubServer.Refusal("最多可输入255个字符!");
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("ID", store.newId());
            comment.addProperty("CollectionID", collectionID);
            comment.addProperty("UserID", str(user, "UserID"));
            comment.addProperty("Content", content);
            comment.addProperty("PublishTime", Api.now());
            store.table("comments").add(comment);
            return StubServer.data(str(comment, "ID"));
        });
        server.on("trace/getNearbyInfo", req -> {
            String collectionID = str(trace(store, req.param("collectionID")), "ID");
            List<JsonObject> nearby = newest(store.table("nearby"), collectionID);
            return StubServer.data(withRanking(store, req, nearby, "nearby", "Nearby"));
        });
        server.onRaw("/upload/uploadNearbyPicture", "application/json; charset=utf-8", req -> {
            JsonObject user = req.user();
            String collectionID = str(trace(store, req.param("collectionID")), "ID");
            byte[] picture = req.files.get(req.param("fileName", "filename_0"));
            if (picture == null || picture.length == 0) {
                throw new StubServer.Refusal("请先拍照");
            }
            String description = req.param("description", "").trim();
            if (description.length() > MAX_TEXT) {
                throw new StubServer.Refusal("最多可输入255个字符!");
            }
            JsonObject row = new JsonObject();
            row.addProperty("ID", store.newId());
            row.addProperty("CollectionID", collectionID);
            row.addProperty("UserID", str(user, "UserID"));
            row.addProperty("Description", description);
            String url = "http://localhost:" + server.port + "/upload/nearbyPicture?id=" + str(row, "ID");
            row.addProperty("PictureUrl", url);
            row.addProperty("PictureOriginalUrl", url);
            row.addProperty("PublishTime", Api.now());
            store.table("nearby").add(row);
            JsonObject bytes = new JsonObject();
            bytes.addProperty("ID", str(row, "ID"));
            bytes.addProperty("Bytes", new String(picture, StandardCharsets.ISO_8859_1));
            store.table("nearbyPictures").add(bytes);
            JsonObject answer = new JsonObject();
            answer.addProperty("ret", 0);
            answer.addProperty("msg", "");
            answer.add("result", StubServer.data(str(row, "ID")));
            return answer.toString();
        });
        server.onRaw("/upload/nearbyPicture", "image/jpeg", req -> {
            String id = req.param("id", "");
            JsonObject picture = first(store.table("nearbyPictures"), p -> id.equals(str(p, "ID")));
            if (picture == null) {
                throw new StubServer.Refusal("照片不存在");
            }
            return str(picture, "Bytes");
        });

        server.on("index/getNotice", req -> {
            List<JsonObject> notices = new ArrayList<>();
            for (JsonObject notice : store.table("notices")) {
                if ("1".equals(str(notice, "IsValid"))) {
                    notices.add(notice);
                }
            }
            notices.sort(Comparator.comparing((JsonObject n) -> str(n, "CreateTime")).reversed());
            return StubServer.data(Store.array(notices));
        });
        server.on("index/getRecommendTraceInfo", req -> {
            double lng = Double.parseDouble(req.param("longitude", "0"));
            double lat = Double.parseDouble(req.param("latitude", "0"));
            List<JsonObject> traces = new ArrayList<>();
            for (JsonObject trace : store.table("traces")) {
                if (!GalleryApi.PLAYGROUND.equals(str(trace, "SourceFrom"))) {
                    traces.add(trace);
                }
            }
            traces.sort(Comparator.comparingDouble(t -> GalleryApi.distanceKm(lng, lat, str(t, "Traces"))));
            JsonArray data = new JsonArray();
            for (JsonObject trace : traces.subList(0, Math.min(RECOMMENDED, traces.size()))) {
                JsonObject item = trace.deepCopy();
                item.remove("Traces");
                item.addProperty("ThumbnailSmallUrl", str(trace, "ThumbnailUrl"));
                item.addProperty("OverallLength", GalleryApi.km(str(trace, "OverallLength")));
                item.addProperty("LikeCount", String.valueOf(likes(store, "trace", str(trace, "ID"))));
                item.addProperty("UseCount", String.valueOf(runsOn(store, str(trace, "ID")).size()));
                data.add(item);
            }
            JsonObject result = StubServer.data(data);
            // the app reads this timeStamp as an int: seconds
            result.addProperty("timeStamp", (int) (System.currentTimeMillis() / 1000));
            return result;
        });
    }

    // ---- events

    private static JsonObject event(Store store, StubServer.Req req) throws StubServer.Refusal {
        String actID = req.param("actID", "");
        JsonObject event = first(store.table("events"), e -> actID.equals(str(e, "ID")));
        if (event == null) {
            throw new StubServer.Refusal("活动不存在");
        }
        return event;
    }

    /** 0 not begun, 1 under way, 2 over, from the event's times and now. */
    static int status(JsonObject event) {
        String now = Api.now();
        return now.compareTo(str(event, "StartTime")) < 0 ? 0 : now.compareTo(str(event, "FinishTime")) <= 0 ? 1 : 2;
    }

    private static List<JsonObject> registrations(Store store, JsonObject event) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject registration : store.table("registrations")) {
            if (str(event, "ID").equals(str(registration, "ActID"))) {
                rows.add(registration);
            }
        }
        return rows;
    }

    /** Why the user (or anyone, user null) can't register now, or null when they can. */
    private static String registrationClosed(Store store, JsonObject event, JsonObject user) {
        List<JsonObject> registered = registrations(store, event);
        int limit = Api.intField(event, "PlayerCountLimit");
        if (Api.now().compareTo(str(event, "RegisterFinishTime")) > 0) {
            return "报名已截止";
        }
        if (limit > 0 && registered.size() >= limit) {
            return "报名人数已满";
        }
        if (user != null && first(registered, r -> str(user, "UserID").equals(str(r, "UserID"))) != null) {
            return "您已报名";
        }
        return null;
    }

    /** An event as the list and the detail read it, for the user asking (null: anyone). */
    private static JsonObject eventRow(Store store, JsonObject event, JsonObject user) {
        JsonObject row = event.deepCopy();
        int status = status(event);
        row.addProperty("Status", String.valueOf(status));
        row.addProperty("BrowseCount", String.valueOf(Api.intField(event, "BrowseCount")));
        row.addProperty("RegisteredPlayerCount", String.valueOf(registrations(store, event).size()));
        row.addProperty("CanRegister", registrationClosed(store, event, user) == null ? "1" : "0");
        return row;
    }

    /**
     * The result: the registrants who finished a run on the event's trace while it was under way,
     * fastest first, one group a gender.
     */
    private static JsonObject eventResult(Store store, JsonObject event) {
        int status = status(event);
        Map<String, JsonArray> groups = new LinkedHashMap<>();
        groups.put("1", new JsonArray());
        groups.put("2", new JsonArray());
        List<JsonObject> registered = registrations(store, event);
        List<Object[]> finished = new ArrayList<>();
        for (JsonObject registration : registered) {
            JsonObject best = null;
            for (JsonObject run : runsOn(store, str(event, "CollectionID"))) {
                if (str(run, "UserID").equals(str(registration, "UserID")) && "1".equals(str(run, "IsFinished"))
                        && str(run, "StartTime").compareTo(str(event, "StartTime")) >= 0
                        && str(run, "FinishTime").compareTo(str(event, "FinishTime")) <= 0
                        && (best == null || Api.intField(run, "TotalTimeSecond") < Api.intField(best, "TotalTimeSecond"))) {
                    best = run;
                }
            }
            if (best != null) {
                finished.add(new Object[] {registration, best});
            }
        }
        finished.sort(Comparator.comparingInt(f -> Api.intField((JsonObject) f[1], "TotalTimeSecond")));
        for (Object[] f : finished) {
            JsonObject registration = (JsonObject) f[0];
            JsonObject user = store.user(str(registration, "UserID"));
            JsonObject row = new JsonObject();
            row.addProperty("ActID", str(event, "ID"));
            row.addProperty("UserID", str(registration, "UserID"));
            row.addProperty("UserName", str(registration, "UserName"));
            row.addProperty("Age", str(registration, "Age"));
            row.addProperty("Gender", gender(registration));
            row.addProperty("PhotoUrl", user == null ? "" : str(user, "PhotoUrl"));
            row.addProperty("ActivityScore", time(Api.intField((JsonObject) f[1], "TotalTimeSecond")));
            groups.get(str(registration, "Gender")).add(row);
        }
        JsonArray results = new JsonArray();
        for (Map.Entry<String, JsonArray> group : groups.entrySet()) {
            JsonObject result = new JsonObject();
            result.addProperty("Scence", GENDERS[Integer.parseInt(group.getKey())] + "子组");
            result.addProperty("Status", status);
            result.addProperty("StatusText", STATUS_TEXTS[status]);
            result.add("Ranking", group.getValue());
            results.add(result);
        }
        JsonObject data = new JsonObject();
        data.addProperty("Name", str(event, "Name"));
        data.addProperty("Total", registered.size());
        data.addProperty("StatusText", STATUS_TEXTS[status]);
        data.add("Results", results);
        return StubServer.data(data);
    }

    private static String gender(JsonObject registration) {
        return GENDERS["2".equals(str(registration, "Gender")) ? 2 : 1];
    }

    // ---- trace detail

    private static JsonObject trace(Store store, String collectionID) throws StubServer.Refusal {
        JsonObject trace = first(store.table("traces"), t -> str(t, "ID").equals(collectionID));
        if (trace == null) {
            throw new StubServer.Refusal("轨迹不存在");
        }
        return trace;
    }

    /** The runs on a trace (a free run counts for 自由奔跑, as the gallery counts it). */
    private static List<JsonObject> runsOn(Store store, String collectionID) {
        List<JsonObject> runs = new ArrayList<>();
        for (JsonObject run : store.table("runs")) {
            if (GalleryApi.traceOf(run).equals(collectionID)) {
                runs.add(run);
            }
        }
        return runs;
    }

    /** The fastest finished run on the trace, or null. */
    private static JsonObject bestRun(Store store, String collectionID) {
        JsonObject best = null;
        for (JsonObject run : runsOn(store, collectionID)) {
            if ("1".equals(str(run, "IsFinished"))
                    && (best == null || Api.intField(run, "TotalTimeSecond") < Api.intField(best, "TotalTimeSecond"))) {
                best = run;
            }
        }
        return best;
    }

    /** The most liked comment on the trace (the newest of equals), or null. */
    private static JsonObject bestComment(Store store, String collectionID) {
        JsonObject best = null;
        for (JsonObject comment : newest(store.table("comments"), collectionID)) {
            if (best == null || likes(store, "comment", str(comment, "ID")) > likes(store, "comment", str(best, "ID"))) {
                best = comment;
            }
        }
        return best;
    }

    private static JsonObject traceLineInfo(Store store, StubServer.Req req) throws StubServer.Refusal {
        JsonObject trace = trace(store, req.param("collectionID"));
        String collectionID = str(trace, "ID");
        JsonObject browses = first(store.table("traceBrowses"), b -> collectionID.equals(str(b, "CollectionID")));
        if (browses == null) {
            browses = new JsonObject();
            browses.addProperty("CollectionID", collectionID);
            store.table("traceBrowses").add(browses);
        }
        browses.addProperty("Count", Api.intField(browses, "Count") + 1);
        List<JsonObject> runs = runsOn(store, collectionID);
        JsonObject texts = first(store.table("traceLines"), t -> collectionID.equals(str(t, "CollectionID")));
        JsonObject line = new JsonObject();
        line.addProperty("ID", collectionID);
        line.addProperty("Name", str(trace, "Name"));
        line.addProperty("SourceFrom", str(trace, "SourceFrom"));
        line.addProperty("CreateTime", str(trace, "CreateTime"));
        line.addProperty("OverallLength", GalleryApi.km(str(trace, "OverallLength")));
        line.addProperty("ThumbnailDetailUrl", str(trace, "ThumbnailUrl"));
        for (String field : new String[] {"LineInfoSummary", "LineInfoDetails", "TrafficInfoSummary", "TrafficInfoDetails",
                "SupplyInfoSummary", "SupplyInfoWater", "SupplyInfoWC", "UseAudioNavigation"}) {
            line.addProperty(field, texts == null ? "" : str(texts, field));
        }
        int finished = 0;
        long seconds = 0;
        for (JsonObject run : runs) {
            if ("1".equals(str(run, "IsFinished"))) {
                finished++;
                seconds += Api.intField(run, "TotalTimeSecond");
            }
        }
        if (finished > 0) {
            line.addProperty("EstimateTime", time((int) (seconds / finished)));
        }
        JsonObject data = new JsonObject();
        data.addProperty("UseCount", String.valueOf(runs.stream().map(r -> str(r, "UserID")).distinct().count()));
        data.addProperty("LikeCount", String.valueOf(likes(store, "trace", collectionID)));
        data.addProperty("BrowseCount", String.valueOf(Api.intField(browses, "Count")));
        data.add("TraceLineInfo", line);
        JsonObject bestRecord = new JsonObject();
        JsonObject run = bestRun(store, collectionID);
        if (run != null) {
            JsonObject user = store.user(str(run, "UserID"));
            bestRecord.addProperty("CollectionID", collectionID);
            bestRecord.addProperty("CollectionTraceID", str(run, "TracesPointsID"));
            bestRecord.addProperty("CustomTraceID", str(run, "HistoryMonthID"));
            bestRecord.addProperty("UserID", str(run, "UserID"));
            bestRecord.addProperty("DisplayName", user == null ? "" : str(user, "DisplayName"));
            bestRecord.addProperty("PhotoUrl", user == null ? "" : str(user, "PhotoUrl"));
            bestRecord.addProperty("StartTime", str(run, "StartTime"));
            bestRecord.addProperty("FinishTime", str(run, "FinishTime"));
            bestRecord.addProperty("TotalTime", time(Api.intField(run, "TotalTimeSecond")));
            bestRecord.addProperty("OverallLength", GalleryApi.km(str(run, "OverallLength")));
            bestRecord.addProperty("LikeCount", String.valueOf(likes(store, "record", str(run, "TracesPointsID"))));
        }
        data.add("BestRecord", bestRecord);
        JsonObject comment = bestComment(store, collectionID);
        data.add("BestComment", comment == null ? new JsonObject() : authored(store, comment, null, "comment"));
        return StubServer.data(data);
    }

    /** The rows of a trace, newest first. */
    private static List<JsonObject> newest(List<JsonObject> table, String collectionID) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : table) {
            if (collectionID.equals(str(row, "CollectionID"))) {
                rows.add(row);
            }
        }
        rows.sort(Comparator.comparing((JsonObject r) -> str(r, "PublishTime")).thenComparing(r -> Long.parseLong(str(r, "ID"))).reversed());
        return rows;
    }

    /** One page of rows newest first, and (on every page) the most liked few as {Kind}Ranking. */
    private static JsonObject withRanking(Store store, StubServer.Req req, List<JsonObject> rows, String type, String kind) {
        JsonObject user = store.user(req.param("userID"));
        List<JsonObject> shown = new ArrayList<>();
        rows.forEach(row -> shown.add(authored(store, row, user, type)));
        JsonObject data = Api.page(shown, req, kind);
        List<JsonObject> ranking = new ArrayList<>(shown);
        ranking.removeIf(row -> likes(store, type, str(row, "ID")) == 0);
        ranking.sort(Comparator.comparingInt((JsonObject row) -> likes(store, type, str(row, "ID"))).reversed());
        data.add(kind + "Ranking", Store.array(ranking.subList(0, Math.min(RANKING_SIZE, ranking.size()))));
        return data;
    }

    /** A stored comment or picture with its author's name and photo, its likes and whether the user liked it. */
    private static JsonObject authored(Store store, JsonObject stored, JsonObject user, String type) {
        JsonObject row = stored.deepCopy();
        JsonObject author = store.user(str(stored, "UserID"));
        row.addProperty("DisplayName", author == null ? "" : str(author, "DisplayName"));
        row.addProperty("PhotoUrl", author == null ? "" : str(author, "PhotoUrl"));
        row.addProperty("LikeCount", String.valueOf(likes(store, type, str(stored, "ID"))));
        row.addProperty("IsLiked", user != null && liked(store, user, type, str(stored, "ID")) ? "1" : "0");
        return row;
    }

    // ---- likes

    /** A like counts once per user: a second one is refused. Answers the new count. */
    private static JsonObject like(Store store, JsonObject user, String type, String targetID) throws StubServer.Refusal {
        if (liked(store, user, type, targetID)) {
            throw new StubServer.Refusal("您已经赞过了");
        }
        JsonObject like = new JsonObject();
        like.addProperty("ID", store.newId());
        like.addProperty("UserID", str(user, "UserID"));
        like.addProperty("Type", type);
        like.addProperty("TargetID", targetID);
        like.addProperty("CreateTime", Api.now());
        store.table("likes").add(like);
        return StubServer.data(likes(store, type, targetID));
    }

    static int likes(Store store, String type, String targetID) {
        int count = 0;
        for (JsonObject like : store.table("likes")) {
            if (type.equals(str(like, "Type")) && targetID.equals(str(like, "TargetID"))) {
                count++;
            }
        }
        return count;
    }

    static boolean liked(Store store, JsonObject user, String type, String targetID) {
        return first(store.table("likes"), l -> type.equals(str(l, "Type")) && targetID.equals(str(l, "TargetID"))
                && str(user, "UserID").equals(str(l, "UserID"))) != null;
    }

    // ---- helpers

    private static JsonObject first(List<JsonObject> rows, Predicate<JsonObject> which) {
        for (JsonObject row : rows) {
            if (which.test(row)) {
                return row;
            }
        }
        return null;
    }

    private static String str(JsonObject row, String field) {
        return GalleryApi.str(row, field);
    }

    /** Seconds as HH:mm:ss. */
    private static String time(int seconds) {
        return String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
