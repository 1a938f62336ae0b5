/*
 * Registers handlers on a StubServer for the user's profile, daily check-in, account and
 * invitation code, favourites, publish requests, published traces and beans history. Each handler
 * gets the calling user from req.user() and reads or changes rows of the server's Store tables
 * (runs, daka, favorites, applications, traces, beansHistory, about) by direct edits to the
 * JsonObjects. It answers through StubServer.data, or throws StubServer.Refusal with a message.
 * Most lookups go through rowsOf, which keeps only rows whose UserID matches the user. They also
 * use str, which reads any field as a string and gives an empty string when the field is missing
 * or JSON null. Times and days are compared as strings, so they rely on a fixed-width, year-first
 * format.
 */
package com.lanbevex.server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

/** The server replacement's endpoints for the me page, profile, settings, help pages, favourites, applications, published traces. */
final class CenterApi {
    /** What an invitation code takes off the invitee's membership fee, in yuan. */
    static final int INVITATION_SAVING = 20;
    /** editPersonalInfo's parameters and the user fields they set. */
    private static final String[][] PERSONAL_FIELDS = {{"displayName", "DisplayName"}, {"signature", "Signature"},
            {"receiveNotifyMsg", "ReceiveNotifyMsg"}, {"autoUploadTrace", "AutoUploadTrace"}, {"screenBright", "ScreenBright"},
            {"openVoiceNavigation", "OpenVoiceNavigation"}, {"soundVoice", "SoundVoice"}};
    private static final Random RANDOM = new Random();

    private CenterApi() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.on("user/getUserInfo", req -> StubServer.data(userInfo(store, req.user())));
        server.on("user/editPersonalInfo", req -> {
            JsonObject user = req.user();
            String name = req.param("displayName");
            if (name != null && (name.trim().isEmpty() || name.trim().length() > 12)) {
                throw new StubServer.Refusal("昵称为1到12个字符");
            }
            String signature = req.param("signature");
            if (signature != null && signature.trim().length() > 50) {
                throw new StubServer.Refusal("个性签名最多50个字符");
            }
            for (String[] field : PERSONAL_FIELDS) {
                if (req.param(field[0]) != null) {
                    user.addProperty(field[1], req.param(field[0]).trim());
                }
            }
            return StubServer.data(userInfo(store, user));
        });
        server.on("user/getDakaInfo", req -> {
            JsonObject user = req.user();
            JsonObject data = new JsonObject();
            data.addProperty("Today", dakaDays(store, user).contains(day(0)) ? 1 : 0);
            data.addProperty("Count", dakaCount(store, user));
            return StubServer.data(data);
        });
        // the daily check-in: a VIP's, on a day with a run
        server.on("user/daka", req -> {
            JsonObject user = req.user();
            if (!Api.isVip(user)) {
                throw new StubServer.Refusal("非VIP会员不需要打卡");
            }
            String userID = str(user, "UserID");
            int status = 0;
            if (dakaDays(store, user).contains(day(0))) {
                status = 1;
            } else if (rowsOf(store, "runs", userID, run -> str(run, "StartTime").startsWith(day(0))).isEmpty()) {
                status = 2;
            } else {
                JsonObject daka = new JsonObject();
                daka.addProperty("UserID", userID);
                daka.addProperty("Day", day(0));
                store.table("daka").add(daka);
            }
            JsonObject data = new JsonObject();
            data.addProperty("Status", status);
            data.addProperty("Count", dakaCount(store, user));
            return StubServer.data(data);
        });
        server.on("user/getAccountInfo", req -> {
            JsonObject user = req.user();
            JsonObject data = new JsonObject();
            data.addProperty("Status", Api.payStatus(user));
            data.addProperty("Grade", Api.intField(user, "Grade"));
            data.addProperty("FinishedDate", str(user, "VipUntil"));
            data.addProperty("InvitationCode", str(user, "InvitationCode"));
            data.addProperty("IsValidInvitationCode", validCode(user) ? 1 : 0);
            data.addProperty("ValidateDate", str(user, "InvitationValidUntil"));
            data.addProperty("SavedMoney", INVITATION_SAVING);
            data.addProperty("TotalMoney", Api.intField(user, "Money"));
            data.addProperty("Beans", Api.intField(user, "Beans"));
            List<JsonObject> ledger = rowsOf(store, "beansHistory", str(user, "UserID"), row -> true);
            data.addProperty("EffectiveDate", ledger.isEmpty() ? "" : str(ledger.get(0), "CreateTime"));
            return StubServer.data(data);
        });
        // a VIP's code, valid while the membership lasts; a new one once the old one has run out
        server.on("user/generateInvitationCode", req -> {
            JsonObject user = req.user();
            JsonObject data = new JsonObject();
            if (!Api.isVip(user)) {
                data.addProperty("IsValidInvitationCode", 0);
                return StubServer.data(data);
            }
            if (!validCode(user)) {
                String code;
                do {
                    code = Integer.toString(36 * 36 * 36 * 36 * 36 + RANDOM.nextInt(35 * 36 * 36 * 36 * 36 * 36), 36).toUpperCase();
                } while (store.userByField("InvitationCode", code) != null);
                user.addProperty("InvitationCode", code);
            }
            user.addProperty("InvitationValidUntil", str(user, "VipUntil"));
            data.addProperty("IsValidInvitationCode", 1);
            data.addProperty("InvitationCode", str(user, "InvitationCode"));
            data.addProperty("ValidateDate", str(user, "InvitationValidUntil"));
            data.addProperty("SavedMoney", INVITATION_SAVING);
            return StubServer.data(data);
        });
        server.on("index/getAboutInfo", req -> StubServer.data(Store.array(store.table("about"))));

        // favourites: pinned first, then the latest change first
        server.on("user/getFavoriteTraces", req -> {
            List<JsonObject> rows = rowsOf(store, "favorites", str(req.user(), "UserID"), row -> true);
            rows.sort(Comparator.comparing((JsonObject row) -> str(row, "IsTop")).thenComparing(row -> str(row, "LastChangeTime")).reversed());
            return StubServer.data(Api.page(rows, req, "Favorites"));
        });
        server.on("user/isFavoriteTraceLine", req -> StubServer.data(
                favorite(store, req.user(), req.need("collectionID", "缺少轨迹")) == null ? "0" : "1"));
        server.on("user/favoriteTraceLine", req -> {
            JsonObject user = req.user();
            String collectionID = req.need("collectionID", "缺少轨迹");
            if (favorite(store, user, collectionID) != null) {
                throw new StubServer.Refusal("已收藏该轨迹");
            }
            JsonObject trace = store.table("traces").stream().filter(t -> collectionID.equals(str(t, "ID"))).findFirst()
                    .orElseThrow(() -> new StubServer.Refusal("该轨迹不存在"));
            JsonObject row = new JsonObject();
            row.addProperty("ID", store.newId());
            row.addProperty("UserID", str(user, "UserID"));
            row.addProperty("CollectionID", collectionID);
            for (String field : new String[] {"Name", "OverallLength", "ThumbnailUrl", "SourceFrom"}) {
                row.addProperty(field, str(trace, field));
            }
            row.addProperty("ThumbnailSmallUrl", str(trace, "ThumbnailUrl"));
            row.addProperty("ThumbnailGalleryUrl", str(trace, "ThumbnailUrl"));
            row.addProperty("Mark", "0");
            row.addProperty("IsTop", "0");
            row.addProperty("LastChangeTime", Api.now());
            store.table("favorites").add(row);
            return StubServer.data("");
        });
        server.on("user/markFavoriteTrace", req -> {
            JsonObject row = own(store, "favorites", req.user(), req.param("ID"));
            row.addProperty("Mark", "1".equals(req.param("mark")) ? "1" : "0");
            return StubServer.data("");
        });
        server.on("user/topFavoriteTrace", req -> {
            JsonObject row = own(store, "favorites", req.user(), req.param("ID"));
            row.addProperty("IsTop", "1");
            row.addProperty("LastChangeTime", Api.now());
            return StubServer.data("");
        });
        server.on("user/deleteFavoriteTrace", req -> {
            store.table("favorites").remove(own(store, "favorites", req.user(), req.param("ID")));
            return StubServer.data("");
        });

        // publish requests, the latest first
        server.on("user/getMyApplication", req -> {
            List<JsonObject> rows = rowsOf(store, "applications", str(req.user(), "UserID"), row -> true);
            rows.sort(Comparator.comparing((JsonObject row) -> str(row, "CreateTime")).reversed());
            return StubServer.data(Api.page(rows, req, "MyApplications"));
        });
        server.on("user/deleteMyApplication", req -> {
            store.table("applications").remove(own(store, "applications", req.user(), req.param("id")));
            return StubServer.data("");
        });

        // the user's traces in the gallery, by the sort number the user gave them, then the latest first
        server.on("user/getMyPublished", req -> {
            String userID = str(req.user(), "UserID");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject trace : store.table("traces")) {
                if (userID.equals(str(trace, "AuthorID"))) {
                    rows.add(published(trace));
                }
            }
            rows.sort(Comparator.comparing((JsonObject row) -> Api.intField(row, "Sort"))
                    .thenComparing(Comparator.comparing((JsonObject row) -> str(row, "CreateTime")).reversed()));
            return StubServer.data(Api.page(rows, req, "MyPublishedTraces"));
        });
        server.on("user/setSortForMyPublished", req -> {
            String userID = str(req.user(), "UserID");
            String collectionID = req.param("collectionID", "");
            int sort = req.intParam("sort", -1);
            if (sort < 0 || sort > 9999) {
                throw new StubServer.Refusal("序号为0到9999的整数");
            }
            JsonObject trace = store.table("traces").stream()
                    .filter(t -> collectionID.equals(str(t, "ID")) && userID.equals(str(t, "AuthorID"))).findFirst()
                    .orElseThrow(() -> new StubServer.Refusal("没有该轨迹"));
            trace.addProperty("Sort", String.valueOf(sort));
            return StubServer.data("");
        });

        server.on("user/getRunnerBeansHistory", req -> StubServer.data(
                Api.page(rowsOf(store, "beansHistory", str(req.user(), "UserID"), row -> true), req, "BeansHistory")));
    }

    /** The user as the app's UserBean holds it, with the latest run (RecordApi's runs) and no password. */
    private static JsonObject userInfo(Store store, JsonObject user) {
        JsonObject info = user.deepCopy();
        info.remove("Password");
        info.remove("OpenID");
        JsonObject latest = null;
        for (JsonObject run : rowsOf(store, "runs", str(user, "UserID"), row -> true)) {
            if (latest == null || str(run, "StartTime").compareTo(str(latest, "StartTime")) > 0) {
                latest = run;
            }
        }
        if (latest != null) {
            String collectionID = str(latest, "CollectionID");
            info.addProperty("LatestRunTime", str(latest, "StartTime"));
            info.addProperty("LatestRunTraceID", collectionID);
            store.table("traces").stream().filter(t -> collectionID.equals(str(t, "ID"))).findFirst()
                    .ifPresent(trace -> info.addProperty("LatestRunTraceName", str(trace, "Name")));
        }
        return info;
    }

    private static boolean validCode(JsonObject user) {
        return !str(user, "InvitationCode").isEmpty() && str(user, "InvitationValidUntil").compareTo(Api.now()) > 0;
    }

    /** yyyy-MM-dd of today plus the days. */
    private static String day(int plus) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, plus);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    private static Set<String> dakaDays(Store store, JsonObject user) {
        Set<String> days = new HashSet<>();
        rowsOf(store, "daka", str(user, "UserID"), row -> true).forEach(row -> days.add(str(row, "Day")));
        return days;
    }

    /** The days in a row checked in, up to today (or yesterday, while today is still open). */
    private static int dakaCount(Store store, JsonObject user) {
        Set<String> days = dakaDays(store, user);
        int back = days.contains(day(0)) ? 0 : -1;
        int count = 0;
        while (days.contains(day(back - count))) {
            count++;
        }
        return count;
    }

    private static JsonObject favorite(Store store, JsonObject user, String collectionID) {
        List<JsonObject> rows = rowsOf(store, "favorites", str(user, "UserID"), row -> collectionID.equals(str(row, "CollectionID")));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** A trace as MyPublishedBean reads it; its length in km. */
    private static JsonObject published(JsonObject trace) {
        JsonObject row = trace.deepCopy();
        row.remove("Traces");
        row.addProperty("CollectionID", str(trace, "ID"));
        row.addProperty("Alias", str(trace, "Name"));
        row.addProperty("Sort", trace.has("Sort") ? str(trace, "Sort") : "0");
        row.addProperty("TransparentThumbnailUrl", str(trace, "ThumbnailUrl"));
        double metres = trace.has("OverallLength") ? Double.parseDouble(str(trace, "OverallLength")) : 0;
        row.addProperty("OverallLength", String.format("%.1f", metres / 1000));
        return row;
    }

    /** The user's row of the table with that ID, or a refusal. */
    private static JsonObject own(Store store, String table, JsonObject user, String id) throws StubServer.Refusal {
        List<JsonObject> rows = rowsOf(store, table, str(user, "UserID"), row -> str(row, "ID").equals(id));
        if (rows.isEmpty()) {
            throw new StubServer.Refusal("记录不存在");
        }
        return rows.get(0);
    }

    /** The user's rows of a table that pass the filter, in stored order. */
    private static List<JsonObject> rowsOf(Store store, String table, String userID, Predicate<JsonObject> filter) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : store.table(table)) {
            if (userID.equals(str(row, "UserID")) && filter.test(row)) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static String str(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
    }
}
