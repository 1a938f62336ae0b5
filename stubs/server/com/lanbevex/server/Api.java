package com.lanbevex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Helpers the *Api classes share. */
final class Api {
    private Api() {
    }

    /** A user's VIP: valid while VipUntil (yyyy-MM-dd HH:mm:ss) lies ahead. A new user is not VIP. */
    static boolean isVip(JsonObject user) {
        return user.has("VipUntil") && user.get("VipUntil").getAsString().compareTo(now()) > 0;
    }

    /**
     * getUserIsPayed's Status: 0 a valid VIP, 3 an expired one, 1 never paid. (2 locked and 4
     * logged in elsewhere are the server's other answers; this replacement locks no one.)
     */
    static int payStatus(JsonObject user) {
        return isVip(user) ? 0 : user.has("VipUntil") ? 3 : 1;
    }

    static int intField(JsonObject row, String field) {
        return row.has(field) ? row.get(field).getAsInt() : 0;
    }

    /** Adds (or with a negative count takes) beans, written to the user's ledger as the app lists it. */
    static void addBeans(Store store, JsonObject user, int beans, String description) {
        user.addProperty("Beans", intField(user, "Beans") + beans);
        JsonObject entry = new JsonObject();
        entry.addProperty("ID", store.newId());
        entry.addProperty("UserID", user.get("UserID").getAsString());
        entry.addProperty("Beans", String.valueOf(Math.abs(beans)));
        entry.addProperty("Status", beans < 0 ? "1" : "0");
        entry.addProperty("Description", description);
        entry.addProperty("CreateTime", now());
        store.table("beansHistory").add(0, entry);
    }

    /** Takes beans for something, or refuses when the user has too few. */
    static void spendBeans(Store store, JsonObject user, int beans, String description) throws StubServer.Refusal {
        if (intField(user, "Beans") < beans) {
            throw new StubServer.Refusal("跑豆不足");
        }
        addBeans(store, user, -beans, description);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * One page of rows as {Count, CurPage, TotalPage, listName:[...]}; startPage counts from 1,
     * pageNum rows a page.
     */
    static JsonObject page(List<JsonObject> rows, StubServer.Req req, String listName) {
        int pageNum = Math.max(1, req.intParam("pageNum", 20));
        int curPage = Math.max(1, req.intParam("startPage", 1));
        int totalPage = (rows.size() + pageNum - 1) / pageNum;
        JsonArray list = new JsonArray();
        for (int i = (curPage - 1) * pageNum; i < Math.min(rows.size(), curPage * pageNum); i++) {
            list.add(rows.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("Count", rows.size());
        data.addProperty("CurPage", curPage);
        data.addProperty("TotalPage", totalPage);
        data.add(listName, list);
        return data;
    }
}
