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
