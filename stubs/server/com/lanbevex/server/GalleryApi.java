package com.lanbevex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The server replacement's endpoints for gallery, trace lists, runners on a trace, rewards, the
 * paywall on opening a trace. Everything is computed from the stored traces, runs and users: a
 * run counts for the system trace its CollectionID names, a free run (CollectionID "0") for the
 * free-run trace 自由奔跑.
 */
final class GalleryApi {
    static final String PLAYGROUND = "场地跑";
    static final String FREE_RUN = "A3NH233804562473";
    /** The two traces whose runners are listed as 梦想 (自由奔跑, 为梦想奔跑). */
    static final List<String> DREAMS = List.of(FREE_RUN, "A4TK232995073320");
    /** Beans one shown reward video gives an author, and how many one user may give a day. */
    static final int REWARD_BEANS = 10;
    static final int REWARD_DAY_LIMIT = 100;
    /** What a non-VIP user pays for opening a trace. */
    static final int TRACE_VIEW_BEANS = 3;

    private GalleryApi() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.on("trace/getCategory", req -> StubServer.data(Store.array(store.table("categories"))));
        server.on("common/getProvinceAndCity", req -> StubServer.data(Store.array(store.table("provinces"))));
        server.on("common/submitNoAdcodeInfo", req -> {
            JsonObject row = new JsonObject();
            row.addProperty("ID", store.newId());
            req.params.forEach((name, value) -> {
                if (List.of("country", "province", "city", "cityID", "adcode", "longitude", "latitude", "userID").contains(name)) {
                    row.addProperty(name, value);
                }
            });
            row.addProperty("CreateTime", Api.now());
            store.table("noAdcodeInfo").add(row);
            return StubServer.data("");
        });
        server.on("trace/getGalleryMapTrace", req -> traceList(store, req, false, false));
        server.on("trace/searchGalleryMapTrace", req -> traceList(store, req, false, true));
        server.on("trace/getGalleryMapTracePlayground", req -> traceList(store, req, true, false));
        server.on("trace/searchPlaygroundGalleryMapTrace", req -> traceList(store, req, true, true));
        server.on("trace/getRecordNewGalleryMapTrace", req -> {
            Map<String, List<JsonObject>> runs = runsByTrace(store);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject trace : store.table("traces")) {
                if (runs.containsKey(id(trace))) {
                    rows.add(listItem(trace, runs));
                }
            }
            rows.sort(Comparator.comparing((JsonObject t) -> str(runs.get(id(t)).get(0), "CreateTime")).reversed());
            return StubServer.data(Api.page(rows, req, "GalleryMapTrace"));
        });
        server.on("trace/getHotGalleryMapTrace2", req -> {
            Map<String, List<JsonObject>> runs = runsByTrace(store);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject trace : store.table("traces")) {
                if (runs.containsKey(id(trace))) {
                    JsonObject item = listItem(trace, runs);
                    item.addProperty("Alias", str(trace, "Name"));
                    // the hot list shows "原创: SourceFrom", the trace's author
                    item.addProperty("SourceFrom", str(trace, "AuthorName"));
                    rows.add(item);
                }
            }
            rows.sort(Comparator.comparingInt((JsonObject t) -> Api.intField(t, "RecordCount")).reversed());
            return StubServer.data(Api.page(rows, req, "GalleryMapTrace"));
        });
        server.on("trace/getAllSeriesSystemTraces", req -> {
            Map<String, List<JsonObject>> runs = runsByTrace(store);
            List<JsonObject> rows = new ArrayList<>();
            Map<JsonObject, Integer> used = new IdentityHashMap<>();
            for (JsonObject category : store.table("categories")) {
                for (JsonElement sub : category.getAsJsonArray("SubCategory")) {
                    String subID = str(sub.getAsJsonObject(), "ID");
                    List<JsonObject> traces = select(store.table("traces"), t -> subID.equals(str(t, "SubCategoryID")));
                    if (traces.isEmpty()) {
                        continue;
                    }
                    JsonObject series = new JsonObject();
                    series.addProperty("ID", subID);
                    series.addProperty("CategoryID", str(category, "ID"));
                    series.addProperty("CategoryName", str(category, "CategoryName"));
                    series.addProperty("SubCategoryID", subID);
                    series.addProperty("SubCategoryName", str(sub.getAsJsonObject(), "CategoryName"));
                    series.addProperty("Name", str(sub.getAsJsonObject(), "CategoryName"));
                    series.addProperty("Sort", String.valueOf(traces.size()));
                    series.addProperty("TransparentThumbnailUrl", str(traces.get(0), "ThumbnailUrl"));
                    used.put(series, traces.stream().mapToInt(t -> runs.getOrDefault(id(t), List.of()).size()).sum());
                    rows.add(series);
                }
            }
            rows.sort(Comparator.comparingInt((JsonObject s) -> used.get(s)).reversed());
            return StubServer.data(Api.page(rows, req, "GalleryMapTrace"));
        });
        server.on("trace/getAllAuthors", req -> {
            Map<String, List<JsonObject>> byAuthor = group(store.table("traces"), t -> str(t, "AuthorID"));
            return StubServer.data(Api.page(people(store, sizes(byAuthor), byAuthor), req, "GalleryArtists"));
        });
        server.on("trace/getPopularArtist", req -> {
            Map<String, List<JsonObject>> runs = runsByTrace(store);
            Map<String, List<JsonObject>> byAuthor = group(store.table("traces"), t -> str(t, "AuthorID"));
            Map<String, Integer> runsOnAuthor = new LinkedHashMap<>();
            byAuthor.forEach((author, traces) -> traces.forEach(t -> {
                if (runs.containsKey(id(t))) {
                    runsOnAuthor.merge(author, runs.get(id(t)).size(), Integer::sum);
                }
            }));
            return StubServer.data(Api.page(people(store, runsOnAuthor, byAuthor), req, "GalleryPopularArtist"));
        });
        server.on("trace/getPopularArtistHistory", req -> {
            String authorID = req.need("authorID", "没有作者");
            Map<String, List<JsonObject>> runs = runsByTrace(store);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject trace : select(store.table("traces"), t -> authorID.equals(str(t, "AuthorID")))) {
                List<JsonObject> onTrace = runs.getOrDefault(id(trace), List.of());
                JsonObject row = new JsonObject();
                row.addProperty("ID", id(trace));
                row.addProperty("CollectionID", id(trace));
                row.addProperty("AuthorID", authorID);
                row.addProperty("TraceName", str(trace, "Name"));
                row.addProperty("CreateTime", day(str(trace, "CreateTime")));
                row.addProperty("StartTime", onTrace.isEmpty() ? "" : day(str(onTrace.get(0), "StartTime")));
                row.addProperty("OverallLength", km(str(trace, "OverallLength")));
                row.addProperty("Total", String.valueOf(onTrace.size()));
                rows.add(row);
            }
            rows.sort(Comparator.comparingInt((JsonObject r) -> Api.intField(r, "Total")).reversed());
            for (int i = 0; i < rows.size(); i++) {
                rows.get(i).addProperty("No", String.valueOf(i + 1));
            }
            return StubServer.data(Api.page(rows, req, "Record"));
        });
        server.on("trace/getAllSuperman", req -> {
            Map<String, List<JsonObject>> tracesByUser = new LinkedHashMap<>();
            group(select(runs(store), r -> !FREE_RUN.equals(traceOf(r))), r -> str(r, "UserID")).forEach((user, runs) ->
                    tracesByUser.put(user, firstOfEach(group(runs, GalleryApi::traceOf))));
            return StubServer.data(Api.page(people(store, sizes(tracesByUser), tracesByUser), req, "GallerySuperman"));
        });
        server.on("trace/getSupermanHistory", req -> {
            String userID = req.need("supermanID", "没有跑友");
            List<JsonObject> rows = new ArrayList<>();
            // one row a trace: the latest run on it, with how often the user ran it
            group(select(runs(store), r -> userID.equals(str(r, "UserID")) && !FREE_RUN.equals(traceOf(r))), GalleryApi::traceOf)
                    .forEach((trace, runs) -> rows.add(record(store, runs.get(0), runs.size())));
            return StubServer.data(Api.page(rows, req, "Record"));
        });
        server.on("trace/getAllDreams", req -> {
            Map<String, List<JsonObject>> byUser = group(select(runs(store), r -> DREAMS.contains(traceOf(r))), r -> str(r, "UserID"));
            return StubServer.data(Api.page(people(store, sizes(byUser), byUser), req, "GalleryDreams"));
        });
        server.on("trace/getDreamsHistory", req -> {
            String userID = req.need("supermanID", "没有跑友");
            List<JsonObject> mine = select(runs(store), r -> userID.equals(str(r, "UserID")) && DREAMS.contains(traceOf(r)));
            Map<String, List<JsonObject>> byTrace = group(mine, GalleryApi::traceOf);
            List<JsonObject> rows = new ArrayList<>();
            mine.forEach(run -> rows.add(record(store, run, byTrace.get(traceOf(run)).size())));
            return StubServer.data(Api.page(rows, req, "Record"));
        });
        server.on("trace/getSharedTrace", req -> {
            String userID = req.user().get("UserID").getAsString();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject custom : store.table("customTraces")) {
                JsonElement with = custom.get("SharedWith");
                JsonArray sharedWith = with == null ? new JsonArray()
                        : with.isJsonArray() ? with.getAsJsonArray() : JsonParser.parseString(with.getAsString()).getAsJsonArray();
                if (sharedWith.contains(new JsonPrimitive(userID))) {
                    JsonObject item = custom.deepCopy();
                    item.remove("Traces");
                    item.remove("OriginTraces");
                    item.remove("SharedWith");
                    JsonObject names = (JsonObject) item.remove("SharedNames");
                    if (names != null && names.has(userID)) {
                        item.add("TraceName", names.get(userID));
                    }
                    JsonObject owner = store.user(str(custom, "UserID"));
                    item.addProperty("DisplayName", owner != null ? str(owner, "DisplayName") : str(custom, "DisplayName"));
                    rows.add(0, item);
                }
            }
            return StubServer.data(Api.page(rows, req, "Traces"));
        });
        server.on("trace/getMapTraceSystemBaseInfo", req -> {
            JsonObject trace = trace(store, req.param("collectionID"));
            JsonObject data = new JsonObject();
            data.addProperty("ID", id(trace));
            data.addProperty("AuthorID", str(trace, "AuthorID"));
            data.addProperty("Name", str(trace, "Name"));
            // the screen shows "原创: SourceFrom" and rewards that name: the trace's author
            data.addProperty("SourceFrom", str(trace, "AuthorName"));
            data.addProperty("TransparentThumbnailUrl", str(trace, "ThumbnailUrl"));
            data.addProperty("OverallLength", km(str(trace, "OverallLength")));
            return StubServer.data(data);
        });
        server.on("trace/getRecordInfo", req -> {
            String collectionID = id(trace(store, req.param("collectionID")));
            List<JsonObject> onTrace = select(runs(store), r -> collectionID.equals(traceOf(r)));
            Map<String, List<JsonObject>> byUser = group(onTrace, r -> str(r, "UserID"));
            List<JsonObject> rows = new ArrayList<>();
            onTrace.forEach(run -> rows.add(record(store, run, byUser.get(str(run, "UserID")).size())));
            return StubServer.data(Api.page(rows, req, "Record"));
        });
        server.on("user/addRewardRunnerBean", req -> {
            JsonObject giver = req.user();
            String authorID = req.need("authorID", "没有作者");
            String today = Api.now().substring(0, 10);
            int givenToday = 0;
            for (JsonObject reward : store.table("rewards")) {
                if (str(reward, "UserID").equals(str(giver, "UserID")) && str(reward, "CreateTime").startsWith(today)) {
                    givenToday += Api.intField(reward, "Beans");
                }
            }
            int beans = Math.min(REWARD_BEANS, REWARD_DAY_LIMIT - givenToday);
            if (beans > 0) {
                JsonObject reward = new JsonObject();
                reward.addProperty("ID", store.newId());
                reward.addProperty("UserID", str(giver, "UserID"));
                reward.addProperty("AuthorID", authorID);
                reward.addProperty("AuthorName", req.param("authorName", ""));
                reward.addProperty("CollectionID", req.param("collectionID", ""));
                reward.addProperty("TraceName", req.param("traceName", ""));
                reward.addProperty("Beans", beans);
                reward.addProperty("CreateTime", Api.now());
                store.table("rewards").add(0, reward);
                JsonObject author = store.user(authorID);
                if (author != null) {
                    Api.addBeans(store, author, beans, req.param("userName", str(giver, "DisplayName")) + "打赏");
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("beans", Math.max(0, beans));
            return StubServer.data(data);
        });
        server.on("user/getNotPayedUserPermissionForTraceNew", req -> {
            JsonObject user = req.user();
            JsonObject trace = trace(store, req.param("collectionID"));
            if (Api.isVip(user)) {
                return StubServer.data(1);
            }
            if (Api.intField(user, "Beans") < TRACE_VIEW_BEANS) {
                return StubServer.data(0);
            }
            Api.spendBeans(store, user, TRACE_VIEW_BEANS, "看图：" + str(trace, "Name"));
            return StubServer.data(1);
        });
    }

    /** One page of road or playground traces, filtered as the gallery's screens ask, newest first. */
    private static JsonObject traceList(Store store, StubServer.Req req, boolean playground, boolean search) {
        String keyword = search ? req.param("keyword", "") : "";
        String subCategoryID = req.param("subCategoryID", "-1");
        double[] near = near(req);
        Map<String, List<JsonObject>> runs = runsByTrace(store);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject trace : store.table("traces")) {
            if (playground == PLAYGROUND.equals(str(trace, "SourceFrom"))
                    // a sub category names its category (GallerySeriesActivity sends a category of its own)
                    && ("-1".equals(subCategoryID) ? matches(req, "categoryID", trace, "CategoryID")
                    : subCategoryID.equals(str(trace, "SubCategoryID")))
                    && matches(req, "provinceID", trace, "ProvinceID") && matches(req, "cityID", trace, "CityID")
                    && matches(req, "authorID", trace, "AuthorID")
                    && str(trace, "Name").contains(keyword)
                    && (near == null || distanceKm(near[0], near[1], str(trace, "Traces")) <= near[2])) {
                rows.add(listItem(trace, runs));
            }
        }
        rows.sort(Comparator.comparing((JsonObject t) -> str(t, "CreateTime")).reversed());
        return StubServer.data(Api.page(rows, req, "GalleryMapTrace"));
    }

    /** A filter the request sets to a value other than "-1" must match the trace's field. */
    private static boolean matches(StubServer.Req req, String param, JsonObject trace, String field) {
        String value = req.param(param, "-1");
        return "-1".equals(value) || value.equals(str(trace, field));
    }

    /** The position and radius (km) a nearby search sends as long, lat and distance, or null. */
    private static double[] near(StubServer.Req req) {
        try {
            double[] near = {Double.parseDouble(req.param("long")), Double.parseDouble(req.param("lat")),
                    Double.parseDouble(req.param("distance"))};
            return near[2] > 0 ? near : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The shortest distance in km from a position to a point of the trace. */
    static double distanceKm(double lng, double lat, String points) {
        double best = Double.MAX_VALUE;
        for (String point : points.split("[|#]")) {
            String[] lngLat = point.split(",");
            if (lngLat.length == 2) {
                double dLat = Math.toRadians(Double.parseDouble(lngLat[1]) - lat);
                double dLng = Math.toRadians(Double.parseDouble(lngLat[0]) - lng);
                double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
                        * Math.cos(Math.toRadians(Double.parseDouble(lngLat[1]))) * Math.pow(Math.sin(dLng / 2), 2);
                best = Math.min(best, 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
            }
        }
        return best;
    }

    /** A trace as the lists show it: no points, its length in km, its runs counted. */
    private static JsonObject listItem(JsonObject trace, Map<String, List<JsonObject>> runs) {
        JsonObject item = trace.deepCopy();
        item.remove("Traces");
        item.addProperty("OverallLength", km(str(trace, "OverallLength")));
        item.addProperty("ThumbnailGalleryUrl", str(trace, "ThumbnailUrl"));
        item.addProperty("RecordCount", String.valueOf(runs.getOrDefault(id(trace), List.of()).size()));
        return item;
    }

    /**
     * Users ranked by score, highest first, each with Total the number of its rows; an author who
     * is no user shows the name its traces carry.
     */
    private static List<JsonObject> people(Store store, Map<String, Integer> score, Map<String, List<JsonObject>> rowsOf) {
        List<String> ids = new ArrayList<>(score.keySet());
        ids.sort(Comparator.comparingInt((String u) -> score.get(u)).reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (String userID : ids) {
            JsonObject user = store.user(userID);
            List<JsonObject> own = rowsOf.getOrDefault(userID, List.of());
            JsonObject row = new JsonObject();
            row.addProperty("ID", userID);
            row.addProperty("UserID", userID);
            row.addProperty("UserName", user != null ? str(user, "DisplayName") : own.isEmpty() ? "" : str(own.get(0), "AuthorName"));
            row.addProperty("PhotoUrl", user != null ? str(user, "PhotoUrl") : "");
            row.addProperty("Signature", user != null ? str(user, "Signature") : "");
            row.addProperty("Total", own.size());
            row.addProperty("No", rows.size() + 1);
            rows.add(row);
        }
        return rows;
    }

    private static Map<String, Integer> sizes(Map<String, List<JsonObject>> groups) {
        Map<String, Integer> sizes = new LinkedHashMap<>();
        groups.forEach((key, rows) -> sizes.put(key, rows.size()));
        return sizes;
    }

    private static List<JsonObject> firstOfEach(Map<String, List<JsonObject>> groups) {
        List<JsonObject> first = new ArrayList<>();
        groups.values().forEach(rows -> first.add(rows.get(0)));
        return first;
    }

    /** A run as the record lists show it, total the runs it stands for. */
    private static JsonObject record(Store store, JsonObject run, int total) {
        JsonObject trace = traceOrNull(store, traceOf(run));
        JsonObject user = store.user(str(run, "UserID"));
        JsonObject row = new JsonObject();
        row.addProperty("ID", str(run, "TracesPointsID"));
        row.addProperty("UserID", str(run, "UserID"));
        row.addProperty("DisplayName", user != null ? str(user, "DisplayName") : "");
        row.addProperty("PhotoUrl", user != null ? str(user, "PhotoUrl") : "");
        row.addProperty("TraceName", trace != null ? str(trace, "Name") : "");
        row.addProperty("CollectionID", traceOf(run));
        row.addProperty("CollectionTraceID", str(run, "TracesPointsID"));
        row.addProperty("CustomTraceID", str(run, "HistoryMonthID"));
        row.addProperty("Date", day(str(run, "StartTime")));
        row.addProperty("StartTime", clock(str(run, "StartTime")));
        row.addProperty("FinishTime", clock(str(run, "FinishTime")));
        int seconds = Api.intField(run, "TotalTimeSecond");
        row.addProperty("TotalTime", String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
        row.addProperty("OverallLength", km(str(run, "OverallLength")));
        row.addProperty("CityName", str(run, "CityName"));
        row.addProperty("ProvinceName", str(run, "ProvinceName"));
        row.addProperty("ThumbnailUrl", trace != null ? str(trace, "ThumbnailUrl") : "");
        row.addProperty("IsFinished", str(run, "IsFinished"));
        row.addProperty("Total", String.valueOf(total));
        row.addProperty("RunCount", String.valueOf(total));
        row.addProperty("LikeCount", "0");
        row.addProperty("IsLiked", "0");
        return row;
    }

    /** The stored runs, newest first. */
    private static List<JsonObject> runs(Store store) {
        List<JsonObject> runs = new ArrayList<>(store.table("runs"));
        runs.sort(Comparator.comparing((JsonObject r) -> str(r, "CreateTime")).reversed());
        return runs;
    }

    private static Map<String, List<JsonObject>> runsByTrace(Store store) {
        return group(runs(store), GalleryApi::traceOf);
    }

    /** The system trace a run counts for: its CollectionID, or 自由奔跑 for a free run. */
    static String traceOf(JsonObject run) {
        String id = str(run, "CollectionID");
        return id.isEmpty() || "0".equals(id) ? FREE_RUN : id;
    }

    private static JsonObject trace(Store store, String id) throws StubServer.Refusal {
        JsonObject trace = traceOrNull(store, id);
        if (trace == null) {
            throw new StubServer.Refusal("轨迹不存在");
        }
        return trace;
    }

    private static JsonObject traceOrNull(Store store, String id) {
        for (JsonObject trace : store.table("traces")) {
            if (id(trace).equals(id)) {
                return trace;
            }
        }
        return null;
    }

    private static List<JsonObject> select(List<JsonObject> rows, Predicate<JsonObject> which) {
        return rows.stream().filter(which).collect(Collectors.toCollection(ArrayList::new));
    }

    private static Map<String, List<JsonObject>> group(List<JsonObject> rows, Function<JsonObject, String> key) {
        Map<String, List<JsonObject>> groups = new LinkedHashMap<>();
        rows.forEach(row -> groups.computeIfAbsent(key.apply(row), k -> new ArrayList<>()).add(row));
        return groups;
    }

    private static String id(JsonObject trace) {
        return str(trace, "ID");
    }

    static String str(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
    }

    /** Metres (as stored) to the km the lists show. */
    static String km(String metres) {
        try {
            return String.format(Locale.ROOT, "%.2f", Double.parseDouble(metres) / 1000);
        } catch (RuntimeException e) {
            return "0.00";
        }
    }

    /** yyyy-MM-dd of a stored time. */
    private static String day(String time) {
        return time.length() >= 10 ? time.substring(0, 10) : time;
    }

    /** HH:mm of a stored time. */
    private static String clock(String time) {
        return time.length() >= 16 ? time.substring(11, 16) : time;
    }
}
