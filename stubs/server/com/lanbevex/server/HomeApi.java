package com.lanbevex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

/**
 * The server replacement's endpoints for main tabs, privacy texts, home feed, update check, leaderboards,
 * and the app's error reports (table errorReports).
 * The home feed is computed from the system traces (table traces), the stored runs (runs) and the
 * users; the leaderboards rank the users by Money and Beans, and the authors by the rewards table.
 */
final class HomeApi {
    /** Items a home grid shows. */
    static final int FEED_SIZE = 10;
    static final String ROAD = "路跑";

    private HomeApi() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.on("index/getInstructionsInfo2", req -> {
            String type = req.need("type", "缺少说明类型");
            JsonArray rows = new JsonArray();
            store.table("instructions").stream().filter(row -> type.equals(text(row, "Type"))).forEach(rows::add);
            return StubServer.data(rows);
        });
        server.on("common/checkNewVersion", req -> {
            JsonObject newest = null;
            for (JsonObject row : store.table("versions")) {
                if (newest == null || compareVersions(text(row, "Version"), text(newest, "Version")) > 0) {
                    newest = row;
                }
            }
            boolean newer = newest != null && compareVersions(text(newest, "Version"), req.version) > 0;
            return StubServer.data(newer ? newest : JsonNull.INSTANCE);
        });
        // an error report of the app: kept with who sent it, where and what
        server.on("log/reportErrorInfo", req -> {
            JsonObject report = new JsonObject();
            report.addProperty("UserID", req.param("userID", ""));
            report.addProperty("Location", req.param("location", ""));
            report.addProperty("Info", req.param("info", ""));
            report.addProperty("CreateTime", Api.now());
            store.table("errorReports").add(report);
            return StubServer.data("");
        });
        server.on("ad/getAdSystemTrace", req -> StubServer.data(latestAd(store, 0)));
        server.on("ad/getAdRecord", req -> StubServer.data(latestAd(store, 1)));
        server.on("index/getHomeRecommend5", req -> homeFeed(store, req));
        server.on("common/getMoneyList", req -> {
            List<JsonObject> rows = ranked(store.users.values(), user -> Api.intField(user, "Money"), (user, money) -> {
                JsonObject row = userRow(user, user.get("UserID").getAsString());
                row.addProperty("Money", String.valueOf(money));
                row.addProperty("Num", String.valueOf(sales(store, user.get("UserID").getAsString())));
                return row;
            });
            return StubServer.data(Api.page(rows, req, "MoneyList"));
        });
        server.on("common/getRunnerBeansList", req -> {
            List<JsonObject> rows = ranked(store.users.values(), user -> Api.intField(user, "Beans"), (user, beans) -> {
                JsonObject row = userRow(user, user.get("UserID").getAsString());
                row.addProperty("Beans", String.valueOf(beans));
                return row;
            });
            return StubServer.data(Api.page(rows, req, "RunnerBeansList"));
        });
        server.on("common/getRewardList", req -> {
            Map<String, JsonObject> authors = new LinkedHashMap<>();
            Map<String, Integer> beans = new LinkedHashMap<>();
            for (JsonObject reward : store.table("rewards")) {
                String authorID = text(reward, "AuthorID");
                authors.putIfAbsent(authorID, reward);
                beans.merge(authorID, Api.intField(reward, "Beans"), Integer::sum);
            }
            List<JsonObject> rows = ranked(authors.keySet(), beans::get, (authorID, sum) -> {
                JsonObject user = store.user(authorID);
                JsonObject row = userRow(user, authorID);
                if (user == null) {
                    row.addProperty("DisplayName", text(authors.get(authorID), "AuthorName"));
                }
                row.addProperty("Beans", String.valueOf(sum));
                return row;
            });
            return StubServer.data(Api.page(rows, req, "RewardList"));
        });
    }

    /** Compares dotted versions part by part as numbers ("1.10" is newer than "1.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = number(i < x.length ? x[i] : "0") - number(i < y.length ? y[i] : "0");
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int number(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The newest ad text of a type (0 the trace screen's, 1 the record screen's), or null. */
    private static JsonElement latestAd(Store store, int adType) {
        JsonElement ad = JsonNull.INSTANCE;
        for (JsonObject row : store.table("ads")) {
            if (Api.intField(row, "AdType") == adType) {
                ad = row;
            }
        }
        return ad;
    }

    /**
     * The home feed. Its timeStamp (seconds, an int as the app reads it) moves on only when the
     * eight lists change, so the app rewrites its cache then; LocalCity is answered every time.
     */
    private static JsonObject homeFeed(Store store, StubServer.Req req) {
        JsonObject feed = new JsonObject();
        List<JsonObject> road = new ArrayList<>();
        for (JsonObject trace : store.table("traces")) {
            if (ROAD.equals(text(trace, "SourceFrom"))) {
                road.add(trace);
            }
        }
        Map<String, List<JsonObject>> runsByTrace = runsByTrace(store);
        List<JsonObject> recommended = new ArrayList<>(road);
        recommended.sort(Comparator.comparingInt((JsonObject t) ->
                Api.intField(t, "LikeCount") + runsByTrace.getOrDefault(text(t, "ID"), List.of()).size()).reversed());
        feed.add("TraceRecommended", commonItems(recommended));
        Map<String, JsonObject> series = new LinkedHashMap<>();
        for (JsonObject trace : store.table("traces")) {
            series.putIfAbsent(text(trace, "SubCategoryID"), trace);
        }
        JsonArray seriesItems = new JsonArray();
        for (JsonObject trace : series.values()) {
            JsonObject item = commonItem(trace);
            item.addProperty("ID", text(trace, "SubCategoryID"));
            item.addProperty("Alias", text(trace, "SubCategoryName"));
            seriesItems.add(item);
        }
        feed.add("Series", seriesItems);
        List<JsonObject> latest = new ArrayList<>(road);
        latest.sort(Comparator.comparing((JsonObject t) -> text(t, "CreateTime")).reversed());
        feed.add("Latest", commonItems(latest));
        List<JsonObject> run = new ArrayList<>();
        for (JsonObject trace : store.table("traces")) {
            if (runsByTrace.containsKey(text(trace, "ID"))) {
                run.add(trace);
            }
        }
        List<JsonObject> hot = new ArrayList<>(run);
        hot.sort(Comparator.comparingInt((JsonObject t) -> runsByTrace.get(text(t, "ID")).size()).reversed());
        feed.add("Hot", commonItems(hot));
        List<JsonObject> recordNew = new ArrayList<>(run);
        recordNew.sort(Comparator.comparing((JsonObject t) -> lastRunTime(runsByTrace.get(text(t, "ID")))).reversed());
        feed.add("RecordNew", commonItems(recordNew));
        feed.add("Superman", supermen(store, runsByTrace));
        feed.add("PopularArtist", popularArtists(store, runsByTrace));
        feed.add("Author", authors(store));

        List<JsonObject> feedRows = store.table("homeFeed");
        if (feedRows.isEmpty() || !feedRows.get(0).get("Feed").equals(feed)) {
            int last = feedRows.isEmpty() ? 0 : feedRows.get(0).get("TimeStamp").getAsInt();
            JsonObject stamp = new JsonObject();
            stamp.add("Feed", feed.deepCopy());
            stamp.addProperty("TimeStamp", Math.max(last + 1, (int) (System.currentTimeMillis() / 1000)));
            feedRows.clear();
            feedRows.add(stamp);
        }
        feed.add("LocalCity", localCity(store, req, road));
        JsonObject result = new JsonObject();
        result.add("data", feed);
        result.add("timeStamp", feedRows.get(0).get("TimeStamp"));
        return result;
    }

    /** The runs along system traces, by trace ID. */
    static Map<String, List<JsonObject>> runsByTrace(Store store) {
        Map<String, List<JsonObject>> byTrace = new LinkedHashMap<>();
        for (JsonObject trace : store.table("traces")) {
            String id = text(trace, "ID");
            for (JsonObject run : store.table("runs")) {
                if (id.equals(text(run, "CollectionID"))) {
                    byTrace.computeIfAbsent(id, k -> new ArrayList<>()).add(run);
                }
            }
        }
        return byTrace;
    }

    private static String lastRunTime(List<JsonObject> runs) {
        String last = "";
        for (JsonObject run : runs) {
            String time = text(run, "FinishTime").isEmpty() ? text(run, "CreateTime") : text(run, "FinishTime");
            if (time.compareTo(last) > 0) {
                last = time;
            }
        }
        return last;
    }

    /** Runners by their runs along system traces ("超人之上"). */
    private static JsonArray supermen(Store store, Map<String, List<JsonObject>> runsByTrace) {
        Map<String, Integer> runs = new LinkedHashMap<>();
        runsByTrace.values().forEach(list -> list.forEach(run -> runs.merge(text(run, "UserID"), 1, Integer::sum)));
        return top(ranked(runs.keySet(), runs::get, (userID, total) -> {
            JsonObject row = artistRow(store.user(userID), userID, total);
            row.addProperty("ID", userID);
            row.addProperty("UserID", userID);
            return row;
        }));
    }

    /** Trace authors by the runs along their traces ("特色达人"). */
    private static JsonArray popularArtists(Store store, Map<String, List<JsonObject>> runsByTrace) {
        Map<String, Integer> runs = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        for (JsonObject trace : store.table("traces")) {
            String authorID = text(trace, "AuthorID");
            names.putIfAbsent(authorID, text(trace, "AuthorName"));
            runs.merge(authorID, runsByTrace.getOrDefault(text(trace, "ID"), List.of()).size(), Integer::sum);
        }
        return top(ranked(runs.keySet(), runs::get, (authorID, total) -> {
            JsonObject row = artistRow(store.user(authorID), authorID, total);
            row.addProperty("ID", authorID);
            row.addProperty("AuthorID", authorID);
            if (store.user(authorID) == null) {
                row.addProperty("UserName", names.get(authorID));
            }
            return row;
        }));
    }

    /** Trace authors by their number of system traces ("优秀达人"). */
    private static JsonArray authors(Store store) {
        Map<String, Integer> traces = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
        for (JsonObject trace : store.table("traces")) {
            names.putIfAbsent(text(trace, "AuthorID"), text(trace, "AuthorName"));
            traces.merge(text(trace, "AuthorID"), 1, Integer::sum);
        }
        return top(ranked(traces.keySet(), traces::get, (authorID, total) -> {
            JsonObject user = store.user(authorID);
            JsonObject row = artistRow(user, authorID, total);
            row.addProperty("ID", authorID);
            row.addProperty("AuthorID", authorID);
            row.addProperty("AuthorName", user == null ? names.get(authorID) : text(user, "DisplayName"));
            return row;
        }));
    }

    /**
     * The road traces of the user's city: the cityID the app sent, else the city of the user's
     * latest run, else (or when that city has none) the city with the most road traces.
     */
    private static JsonArray localCity(Store store, StubServer.Req req, List<JsonObject> road) {
        String cityID = req.param("cityID", "");
        if (cityID.isEmpty()) {
            String latest = "";
            for (JsonObject run : store.table("runs")) {
                if (text(run, "UserID").equals(req.param("userID", "")) && !text(run, "CityID").isEmpty()
                        && text(run, "CreateTime").compareTo(latest) >= 0) {
                    latest = text(run, "CreateTime");
                    cityID = text(run, "CityID");
                }
            }
        }
        Map<String, List<JsonObject>> byCity = new LinkedHashMap<>();
        for (JsonObject trace : road) {
            byCity.computeIfAbsent(text(trace, "CityID"), k -> new ArrayList<>()).add(trace);
        }
        List<JsonObject> traces = byCity.get(cityID);
        if (traces == null) {
            traces = byCity.values().stream().max(Comparator.comparingInt(List::size)).orElse(List.of());
        }
        JsonArray items = new JsonArray();
        for (JsonObject trace : traces.subList(0, Math.min(FEED_SIZE, traces.size()))) {
            JsonObject item = new JsonObject();
            item.addProperty("CityID", text(trace, "CityID"));
            item.addProperty("CityName", text(trace, "CityName"));
            item.addProperty("ID", text(trace, "ID"));
            item.addProperty("Name", text(trace, "Name"));
            item.addProperty("ThumbnailSmallUrl", text(trace, "ThumbnailUrl"));
            items.add(item);
        }
        return items;
    }

    private static JsonArray commonItems(List<JsonObject> traces) {
        JsonArray items = new JsonArray();
        for (JsonObject trace : traces.subList(0, Math.min(FEED_SIZE, traces.size()))) {
            items.add(commonItem(trace));
        }
        return items;
    }

    private static JsonObject commonItem(JsonObject trace) {
        JsonObject item = new JsonObject();
        item.addProperty("ID", text(trace, "ID"));
        item.addProperty("Alias", text(trace, "Name"));
        item.addProperty("SubCategoryID", text(trace, "SubCategoryID"));
        item.addProperty("SubCategoryName", text(trace, "SubCategoryName"));
        item.addProperty("TransparentThumbnailUrl", text(trace, "ThumbnailUrl"));
        return item;
    }

    private static JsonObject artistRow(JsonObject user, String id, int total) {
        JsonObject row = new JsonObject();
        row.addProperty("UserName", user == null ? "" : text(user, "DisplayName"));
        row.addProperty("PhotoUrl", user == null ? "" : text(user, "PhotoUrl"));
        row.addProperty("Signature", user == null ? "" : text(user, "Signature"));
        row.addProperty("Total", total);
        return row;
    }

    /** A leaderboard row's user part; an unknown user keeps only the id. */
    private static JsonObject userRow(JsonObject user, String userID) {
        JsonObject row = new JsonObject();
        row.addProperty("UserID", userID);
        row.addProperty("DisplayName", user == null ? "" : text(user, "DisplayName"));
        row.addProperty("PhotoUrl", user == null ? "" : text(user, "PhotoUrl"));
        return row;
    }

    /** How many times the user sold beans for money (the ledger's sales). */
    private static int sales(Store store, String userID) {
        int sales = 0;
        for (JsonObject entry : store.table("beansHistory")) {
            if (userID.equals(text(entry, "UserID")) && "1".equals(text(entry, "Status"))
                    && text(entry, "Description").contains("出售")) {
                sales++;
            }
        }
        return sales;
    }

    /** A row builder for one ranked key and its score. */
    interface RowMaker<K> {
        JsonObject make(K key, int score);
    }

    /**
     * The keys with a score above 0, highest first (ties keep the given order), each made into a
     * row with its rank No from 1.
     */
    static <K> List<JsonObject> ranked(Iterable<K> keys, ToIntFunction<K> score, RowMaker<K> maker) {
        List<K> ranked = new ArrayList<>();
        for (K key : keys) {
            if (score.applyAsInt(key) > 0) {
                ranked.add(key);
            }
        }
        ranked.sort(Comparator.comparingInt(score).reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (K key : ranked) {
            JsonObject row = maker.make(key, score.applyAsInt(key));
            row.addProperty("No", rows.size() + 1);
            rows.add(row);
        }
        return rows;
    }

    private static JsonArray top(List<JsonObject> rows) {
        return Store.array(rows.subList(0, Math.min(FEED_SIZE, rows.size())));
    }

    private static String text(JsonObject row, String field) {
        return row != null && row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
    }
}
