package com.lanbevex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * The server replacement's endpoints for the run tab and a free run. The weather comes from an
 * outside weather service that can't be had: the seed's "weather" table stands in for it, one
 * row of current weather per city (CityID), named from the seed's provinces.
 */
final class RunApi {
    private RunApi() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.on("common/getWeatherInfo", req -> {
            String county = req.need("CountyID", "定位失败，无法获取天气");
            String cityID = county.length() >= 4 ? county.substring(0, 4) + "00" : county;
            for (JsonObject row : store.table("weather")) {
                if (row.get("CityID").getAsString().equals(cityID)) {
                    JsonObject data = new JsonObject();
                    data.addProperty("City", cityName(store, cityID));
                    data.addProperty("Temperature", row.get("Temperature").getAsString());
                    data.addProperty("Weather", row.get("Weather").getAsString());
                    return StubServer.data(data);
                }
            }
            throw new StubServer.Refusal("暂无该地区的天气信息");
        });
        // The run tab's totals (km, seconds, free runs and runs along a trace, which the app adds
        // up) and the latest run, in the history's shape: Details[0] is its month, Collections[0] it.
        server.on("user/getLatestHistory", req -> {
            String userID = req.user().get("UserID").getAsString();
            double metres = 0;
            int seconds = 0;
            int freeRuns = 0;
            int mapRuns = 0;
            JsonObject latest = null;
            for (JsonObject run : store.table("runs")) {
                if (!userID.equals(run.get("UserID").getAsString())) {
                    continue;
                }
                metres += number(run, "OverallLength");
                seconds += (int) number(run, "TotalTimeSecond");
                String collection = run.has("CollectionID") ? run.get("CollectionID").getAsString() : "0";
                if (collection.isEmpty() || collection.equals("0")) {
                    freeRuns++;
                } else {
                    mapRuns++;
                }
                if (latest == null || text(run, "FinishTime").compareTo(text(latest, "FinishTime")) > 0) {
                    latest = run;
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("TotalLength", km(metres));
            data.addProperty("TotalTimeSecond", seconds);
            data.addProperty("TotalRunNum", freeRuns);
            data.addProperty("MapRunNum", mapRuns);
            JsonArray details = new JsonArray();
            if (latest != null) {
                JsonObject month = new JsonObject();
                month.addProperty("ID", text(latest, "HistoryMonthID"));
                month.addProperty("Month", text(latest, "Month"));
                month.addProperty("UserID", userID);
                double monthMetres = 0;
                for (JsonObject run : store.table("runs")) {
                    if (userID.equals(run.get("UserID").getAsString()) && text(run, "HistoryMonthID").equals(text(latest, "HistoryMonthID"))) {
                        monthMetres += number(run, "OverallLength");
                    }
                }
                month.addProperty("TotalLength", String.valueOf(monthMetres));
                JsonObject run = latest.deepCopy();
                run.addProperty("OverallLength", km(number(latest, "OverallLength")));
                int t = (int) number(latest, "TotalTimeSecond");
                run.addProperty("TotalTime", String.format(Locale.ROOT, "%02d:%02d:%02d", t / 3600, t % 3600 / 60, t % 60));
                JsonArray collections = new JsonArray();
                collections.add(run);
                month.add("Collections", collections);
                details.add(month);
            }
            data.add("Details", details);
            return StubServer.data(data);
        });
    }

    private static String cityName(Store store, String cityID) {
        for (JsonObject province : store.table("provinces")) {
            for (JsonElement city : province.getAsJsonArray("Cities")) {
                if (city.getAsJsonObject().get("CityID").getAsString().equals(cityID)) {
                    return city.getAsJsonObject().get("City").getAsString();
                }
            }
        }
        return "";
    }

    private static String km(double metres) {
        return String.format(Locale.ROOT, "%.2f", metres / 1000);
    }

    private static double number(JsonObject row, String field) {
        try {
            return Double.parseDouble(text(row, field));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String text(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
    }
}
