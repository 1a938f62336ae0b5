package com.lanbevex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * The server replacement's endpoints for beans and VIP: earning, buying, selling, the trading
 * hall, payments, the photos page and the publishing screens. Money is in fen on users' Money;
 * beans go through Api.addBeans / spendBeans. Orders paid through WeChat are kept in the table
 * "orders" as NOTPAY: WeChat Pay is an outside service, so no order is ever paid here, and only
 * a test's own call on the store may make a user VIP or give beans or money.
 */
final class BeansApi {
    /** The WeChat app id and merchant of the orders, and the key that signs their payment data. */
    static final String APP_ID = "YOUR_WECHAT_APP_ID";
    static final String MCH_ID = "1900000109";
    private static final String PAY_KEY = "lanbevexPayKey0000000000000000000";
    /** The platform's cut of a trade in the hall, in percent. */
    private static final int COMMISSION = 10;
    /** A bean package's price in fen, by its count. */
    private static final Map<Integer, Integer> PACKAGES = Map.of(1000, 1500, 3000, 3000, 5000, 5000, 10000, 7000);
    /** VIP plans by memberType: price in fen, grade, years. */
    private static final Map<Integer, int[]> PLANS = Map.of(1, new int[] {12800, 1, 1}, 3, new int[] {19800, 2, 3},
            5, new int[] {25800, 3, 5});
    private static final int VIP30_BEANS = 4000;
    private static final int REWARD_BEANS = 10;
    private static final int REWARD_DAILY = 100;
    private static final int TEXT_AD_BEANS = 500;
    private static final int DESIGN_BEANS = 10000;
    private static final int PICTURE_FEE = 9900;
    private static final Map<String, Integer> DESIGN_FEES = Map.of("MainCity", 100, "OtherArea", 200, "AuthorNamed", 300);

    private BeansApi() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.on("user/addRunnerBeanBySelf", req -> {
            JsonObject user = req.user();
            String today = Api.now().substring(0, 10);
            int earned = 0;
            for (JsonObject row : store.table("beanRewards")) {
                if (row.get("UserID").getAsString().equals(user.get("UserID").getAsString())
                        && row.get("CreateTime").getAsString().startsWith(today)) {
                    earned += Api.intField(row, "Beans");
                }
            }
            int beans = Math.max(0, Math.min(REWARD_BEANS, REWARD_DAILY - earned));
            if (beans > 0) {
                JsonObject row = new JsonObject();
                row.addProperty("UserID", user.get("UserID").getAsString());
                row.addProperty("Type", req.param("type", ""));
                row.addProperty("Beans", beans);
                row.addProperty("CreateTime", Api.now());
                store.table("beanRewards").add(row);
                Api.addBeans(store, user, beans, req.param("description", "赚跑豆"));
            }
            JsonObject data = new JsonObject();
            data.addProperty("beans", beans);
            return StubServer.data(data);
        });
        server.on("user/buyRunnerBeans", req -> {
            JsonObject user = req.user();
            int count = req.intParam("buyCount", 0);
            int fee = req.intParam("fee", -1);
            if (PACKAGES.get(count) == null || PACKAGES.get(count) != fee) {
                return status("购买的跑豆数量错误");
            }
            if (!takeMoney(user, fee)) {
                return status("账户余额不足");
            }
            Api.addBeans(store, user, count, "购买跑豆");
            return status(null);
        });
        server.on("user/buyRunnerBeansOrder", req -> {
            JsonObject user = req.user();
            int count = req.intParam("buyCount", 0);
            if (PACKAGES.get(count) == null || PACKAGES.get(count) != req.intParam("fee", -1)) {
                throw new StubServer.Refusal("购买的跑豆数量错误");
            }
            return StubServer.data(order(store, user, req, null));
        });
        server.on("user/generateMemberFeeOrderVip30ByMoney", req -> {
            JsonObject user = req.user();
            if (req.intParam("fee", 0) <= 0) {
                throw new StubServer.Refusal("订单金额错误");
            }
            JsonObject order = new JsonObject();
            order.addProperty("Days", 30);
            order.addProperty("Grade", 1);
            return StubServer.data(order(store, user, req, order));
        });
        server.on("user/generateMemberFeeOrderVip30ByBeans", req -> {
            JsonObject user = req.user();
            if (Api.intField(user, "Beans") < VIP30_BEANS) {
                return status("跑豆不足，兑换需要" + VIP30_BEANS + "个跑豆");
            }
            Api.spendBeans(store, user, VIP30_BEANS, "兑换30天红钻会员体验卡");
            extendVip(user, Calendar.DAY_OF_MONTH, 30, 1);
            return status(null);
        });
        server.on("user/generateMemberFeeOrder2", req -> {
            JsonObject user = req.user();
            int[] plan = PLANS.get(req.intParam("memberType", 0));
            if (plan == null || plan[0] != req.intParam("fee", -1)) {
                throw new StubServer.Refusal("会员类型错误");
            }
            JsonObject order = new JsonObject();
            order.addProperty("Days", plan[2] * 365);
            order.addProperty("Grade", plan[1]);
            return StubServer.data(order(store, user, req, order));
        });
        server.on("user/sendPaymentResultByPrepayId", req -> {
            JsonObject user = req.user();
            JsonObject order = null;
            for (JsonObject row : store.table("orders")) {
                if (row.get("PrepayID").getAsString().equals(req.param("prepayId"))
                        && row.get("UserID").getAsString().equals(user.get("UserID").getAsString())) {
                    order = row;
                }
            }
            if (order == null) {
                throw new StubServer.Refusal("订单不存在");
            }
            // what the app reports is kept; only WeChat's own notice could mark an order paid
            order.addProperty("ErrCode", req.param("errCode", ""));
            order.addProperty("ErrorMsg", req.param("errorMsg", ""));
            if (!"0".equals(req.param("errCode")) && "NOTPAY".equals(order.get("Status").getAsString())) {
                order.addProperty("Status", "PAYERROR");
            }
            order.addProperty("UpdateTime", Api.now());
            return StubServer.data("");
        });

        // the trading hall: Type 0 beans offered for sale, 1 beans wanted; Status 1 open, 2 done
        server.on("user/saleRunnerBeans2", req -> {
            JsonObject user = req.user();
            int count = req.intParam("saleCount", 0);
            int fee = req.intParam("fee", 0);
            if (count < 100) {
                return status("转让数量必须大于100");
            }
            if (fee < 1500 || fee > 1000000) {
                return status("转让价格应在15元至10000元之间");
            }
            if (Api.intField(user, "Beans") < count) {
                return status("您的跑豆数量不足");
            }
            Api.spendBeans(store, user, count, "交易大厅转让跑豆");
            addTrade(store, user, 0, count, fee);
            return status(null);
        });
        server.on("user/buyRunnerBeans2", req -> {
            JsonObject user = req.user();
            int count = req.intParam("buyCount", 0);
            int fee = req.intParam("fee", 0);
            if (count < 100) {
                return status("求购数量必须大于100");
            }
            if (fee < 100 || fee > 1000000) {
                return status("求购价格应在1元至10000元之间");
            }
            if (!takeMoney(user, fee)) {
                return status("账户余额不足");
            }
            addTrade(store, user, 1, count, fee);
            return status(null);
        });
        server.on("user/buyRunnerBeansOrder2", req -> {
            JsonObject user = req.user();
            if (req.intParam("buyCount", 0) < 100 || req.intParam("fee", 0) < 100) {
                throw new StubServer.Refusal("求购信息错误");
            }
            return StubServer.data(order(store, user, req, null));
        });
        server.on("common/getTradingHallRecord", req -> {
            int tab = req.intParam("tab", 0);
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject trade : store.table("trades")) {
                if (tab == 0 || Api.intField(trade, "Type") == tab - 1) {
                    rows.add(trade);
                }
            }
            return StubServer.data(Api.page(rows, req, "TradingHall"));
        });
        server.on("user/buyRunnerBeansForTradingByAccount", req -> {
            JsonObject buyer = req.user();
            JsonObject trade = openTrade(store, req, 0, buyer);
            int price = Api.intField(trade, "Price");
            if (!takeMoney(buyer, price)) {
                return status("账户余额不足");
            }
            Api.addBeans(store, buyer, Api.intField(trade, "Count"), "交易大厅购买跑豆");
            closeTrade(store, trade, buyer);
            return status(null);
        });
        server.on("user/buyRunnerBeansForTradingByMoney", req -> {
            JsonObject buyer = req.user();
            JsonObject trade = openTrade(store, req, 0, buyer);
            JsonObject order = new JsonObject();
            order.addProperty("TradeID", trade.get("ID").getAsString());
            return StubServer.data(order(store, buyer, req, order));
        });
        server.on("user/saleRunnerBeansForTrading", req -> {
            JsonObject seller = req.user();
            JsonObject trade = openTrade(store, req, 1, seller);
            int count = Api.intField(trade, "Count");
            if (Api.intField(seller, "Beans") < count) {
                return status("您的跑豆数量不足");
            }
            Api.spendBeans(store, seller, count, "交易大厅转让跑豆");
            Api.addBeans(store, store.user(trade.get("UserID").getAsString()), count, "交易大厅求购跑豆");
            closeTrade(store, trade, seller);
            return status(null);
        });

        // the photos page: the latest finished runs, each opening its record through the page's JS bridge
        server.onRaw("/html5/photos", "text/html; charset=utf-8", req -> photosPage(store));
        server.onRaw("/html5/photos/share.png", "image/png", req -> placeholderPng());
        server.on("order/getPhotosShareInfo", req -> {
            req.user();
            JsonObject data = new JsonObject();
            data.addProperty("title", "牛人跑画");
            data.addProperty("description", "用跑步画出的" + finishedRuns(store).size() + "幅跑画");
            data.addProperty("thumbnailUrl", "http://localhost:" + server.port + "/html5/photos/share.png");
            return StubServer.data(data);
        });
        server.on("order/getPictureOrderInfo", req -> {
            req.user();
            JsonObject data = new JsonObject();
            data.addProperty("Fee", PICTURE_FEE);
            data.addProperty("Description", "牛人为您设计并跑出一幅专属跑画，完成后发布到图库");
            return StubServer.data(data);
        });
        server.on("order/generatePictureOrder", req -> {
            JsonObject user = req.user();
            if (req.intParam("fee", 0) != PICTURE_FEE) {
                throw new StubServer.Refusal("订单金额错误");
            }
            JsonObject order = new JsonObject();
            order.addProperty("Content", req.need("content", "请填写想要的跑画内容"));
            order.addProperty("PhoneNo", req.need("phoneNo", "请填写正确的手机号码"));
            return StubServer.data(order(store, user, req, order));
        });

        // publishing
        server.on("user/getLatestPublishScreenshotAuthorName", req -> {
            JsonObject user = req.user();
            String name = "";
            for (JsonObject row : store.table("applications")) {
                if (row.get("UserID").getAsString().equals(user.get("UserID").getAsString()) && row.has("Author")) {
                    name = row.get("Author").getAsString();
                }
            }
            return StubServer.data(name);
        });
        server.onRaw("/upload/publishTraceByScreenshot", "application/json; charset=utf-8", req -> {
            JsonObject user = req.user();
            String author = req.need("authorName", "请输入原创者名称");
            String traceName = req.need("traceName", "请输入轨迹名称");
            if (req.files.isEmpty()) {
                throw new StubServer.Refusal("请上传轨迹图片");
            }
            JsonObject application = new JsonObject();
            application.addProperty("ID", store.newId());
            application.addProperty("UserID", user.get("UserID").getAsString());
            application.addProperty("CollectionID", "");
            application.addProperty("TraceName", traceName);
            application.addProperty("Author", author);
            application.addProperty("Type", "screenshot");
            application.addProperty("Status", "0");
            application.addProperty("RefusedReason", "");
            application.addProperty("CreateTime", Api.now());
            application.addProperty("UpdateTime", Api.now());
            application.addProperty("ThumbnailSmallUrl", "");
            application.addProperty("Pictures", req.files.size());
            store.table("applications").add(application);
            return success(StubServer.data(""));
        });
        server.onRaw("/upload/publishPlaygroundTrace", "application/json; charset=utf-8", req -> {
            JsonObject user = req.user();
            JsonObject order = new JsonObject();
            order.addProperty("Author", req.need("authorName", "请输入您的昵称"));
            order.addProperty("TraceName", req.need("traceName", "请输入图形名称"));
            if (req.files.isEmpty()) {
                throw new StubServer.Refusal("请上传场地跑图片");
            }
            if (req.intParam("fee", 0) != req.files.size() * 2000) {
                throw new StubServer.Refusal("订单金额错误");
            }
            order.addProperty("Pictures", req.files.size());
            return success(StubServer.data(order(store, user, req, order)));
        });
        server.on("user/createDesignOrder", req -> {
            JsonObject user = req.user();
            JsonObject design = new JsonObject();
            design.addProperty("ID", store.newId());
            design.addProperty("UserID", user.get("UserID").getAsString());
            design.addProperty("Name", req.need("name", "请输入您的昵称"));
            design.addProperty("Requirement", req.need("requirement", "请输入详细说明及联系方式"));
            design.addProperty("Status", "0");
            design.addProperty("CreateTime", Api.now());
            Api.spendBeans(store, user, DESIGN_BEANS, "申请设计跑图");
            store.table("designOrders").add(design);
            return StubServer.data(design.get("ID").getAsString());
        });
        server.on("user/closeTextAd", req -> {
            JsonObject user = req.user();
            if (Api.intField(user, "Beans") < TEXT_AD_BEANS) {
                return status("跑豆不足，关闭文字广告需要" + TEXT_AD_BEANS + "个跑豆");
            }
            Api.spendBeans(store, user, TEXT_AD_BEANS, "关闭文字广告");
            user.addProperty("CloseAd", "1");
            return status(null);
        });
        for (String category : new String[] {"AdSystemTrace", "AdRecord"}) {
            server.on("user/requestPublish" + category, req -> {
                JsonObject user = req.user();
                String content = req.need("content", "文字内容不能为空");
                String start = req.need("startDate", "请选择发布日期");
                if (content.length() > 18) {
                    return status("文字内容不能多于18个字符");
                }
                if (start.compareTo(Api.now()) <= 0) {
                    return status("发布日期必须晚于今天");
                }
                if (Api.intField(user, "Beans") < TEXT_AD_BEANS) {
                    return status("跑豆不足，发布文字广告需要" + TEXT_AD_BEANS + "个跑豆");
                }
                Api.spendBeans(store, user, TEXT_AD_BEANS, "发布文字广告");
                JsonObject ad = new JsonObject();
                ad.addProperty("ID", store.newId());
                ad.addProperty("UserID", user.get("UserID").getAsString());
                ad.addProperty("Category", category);
                ad.addProperty("Content", content);
                ad.addProperty("StartDate", start);
                ad.addProperty("Status", "0");
                ad.addProperty("CreateTime", Api.now());
                store.table("textAds").add(ad);
                return status(null);
            });
        }
        server.on("index/getHomeAdvertise", req -> {
            String since = req.param("timeStamp", "");
            JsonArray ads = new JsonArray();
            for (JsonObject ad : store.table("homeAdvertise")) {
                if (since.isEmpty() || ad.get("CreateTime").getAsString().compareTo(since) > 0) {
                    ads.add(ad);
                }
            }
            return StubServer.data(ads);
        });
        server.on("user/generatePaymentOrder", req -> {
            JsonObject user = req.user();
            String designType = req.param("DesignType", "");
            if (!"TraceDesign".equals(req.param("paymentType")) || DESIGN_FEES.get(designType) == null
                    || DESIGN_FEES.get(designType) != req.intParam("fee", -1)) {
                throw new StubServer.Refusal("订单金额错误");
            }
            JsonObject order = new JsonObject();
            order.addProperty("DesignType", designType);
            order.addProperty("UserName", req.need("UserName", "姓名不能为空"));
            order.addProperty("PhoneNo", req.need("PhoneNo", "手机号不能为空"));
            order.addProperty("Requirement", req.need("Requirement", "需求不能为空"));
            return StubServer.data(order(store, user, req, order));
        });
    }

    /** The {Status, ErrorMsg} answer the screens read: 0 done, 1 refused with the message. */
    private static JsonObject status(String error) {
        JsonObject data = new JsonObject();
        data.addProperty("Status", error == null ? 0 : 1);
        data.addProperty("ErrorMsg", error == null ? "" : error);
        return StubServer.data(data);
    }

    private static boolean takeMoney(JsonObject user, int fee) {
        if (fee <= 0 || Api.intField(user, "Money") < fee) {
            return false;
        }
        user.addProperty("Money", Api.intField(user, "Money") - fee);
        return true;
    }

    /** VIP from now, or from the end of a running VIP, for the given time; the higher grade stays. */
    private static void extendVip(JsonObject user, int field, int amount, int grade) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar until = Calendar.getInstance();
        try {
            if (Api.isVip(user)) {
                until.setTime(format.parse(user.get("VipUntil").getAsString()));
                grade = Math.max(grade, Api.intField(user, "Grade"));
            }
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
        until.add(field, amount);
        user.addProperty("VipUntil", format.format(until.getTime()));
        user.addProperty("Grade", grade);
    }

    private static void addTrade(Store store, JsonObject user, int type, int count, int fee) {
        JsonObject trade = new JsonObject();
        trade.addProperty("ID", store.newId());
        trade.addProperty("UserID", user.get("UserID").getAsString());
        trade.addProperty("DisplayName", user.get("DisplayName").getAsString());
        trade.addProperty("PhotoUrl", user.has("PhotoUrl") ? user.get("PhotoUrl").getAsString() : "");
        trade.addProperty("Type", type);
        trade.addProperty("Status", 1);
        trade.addProperty("Count", String.valueOf(count));
        trade.addProperty("Price", String.valueOf(fee));
        trade.addProperty("CreateTime", Api.now());
        trade.addProperty("UpdateTime", Api.now());
        store.table("trades").add(0, trade);
    }

    /** The open trade of the given type that the request names, at the count and price it was shown with. */
    private static JsonObject openTrade(Store store, StubServer.Req req, int type, JsonObject user) throws StubServer.Refusal {
        for (JsonObject trade : store.table("trades")) {
            if (trade.get("ID").getAsString().equals(req.param("ID"))) {
                if (Api.intField(trade, "Type") != type || Api.intField(trade, "Status") != 1) {
                    throw new StubServer.Refusal("该交易已结束");
                }
                if (trade.get("UserID").getAsString().equals(user.get("UserID").getAsString())) {
                    throw new StubServer.Refusal("不能与自己交易");
                }
                String count = req.param(type == 0 ? "buyCount" : "saleCount");
                if (!trade.get("Count").getAsString().equals(count) || !trade.get("Price").getAsString().equals(req.param("fee"))) {
                    throw new StubServer.Refusal("交易信息已变更，请刷新");
                }
                return trade;
            }
        }
        throw new StubServer.Refusal("该交易不存在");
    }

    /** Ends a trade: the seller gets its price less the platform's cut. */
    private static void closeTrade(Store store, JsonObject trade, JsonObject other) {
        JsonObject seller = Api.intField(trade, "Type") == 0 ? store.user(trade.get("UserID").getAsString()) : other;
        seller.addProperty("Money", Api.intField(seller, "Money") + Api.intField(trade, "Price") * (100 - COMMISSION) / 100);
        trade.addProperty("Status", 2);
        trade.addProperty("TraderID", other.get("UserID").getAsString());
        trade.addProperty("UpdateTime", Api.now());
    }

    /**
     * A WeChat Pay order, kept unpaid, and the data the app hands to WeChat's PayReq: appid,
     * partnerid, prepayid, noncestr, timestamp, package and their MD5 sign.
     */
    private static JsonObject order(Store store, JsonObject user, StubServer.Req req, JsonObject order) {
        if (order == null) {
            order = new JsonObject();
        }
        // The prepay id is made up here rather than got from WeChat Pay's unified order call, so
        // WeChat knows no such order and cannot take payment for it.
        String prepayId = "wx" + UUID.randomUUID().toString().replace("-", "");
        order.addProperty("ID", store.newId());
        order.addProperty("UserID", user.get("UserID").getAsString());
        order.addProperty("PaymentType", req.param("paymentType", ""));
        order.addProperty("Fee", req.intParam("fee", 0));
        order.addProperty("Remark", req.param("remark", ""));
        order.addProperty("SpbillCreateIp", req.param("spbillCreateIp", ""));
        if (req.param("buyCount") != null) {
            order.addProperty("BuyCount", req.intParam("buyCount", 0));
        }
        if (req.param("memberType") != null) {
            order.addProperty("MemberType", req.intParam("memberType", 0));
        }
        order.addProperty("PrepayID", prepayId);
        order.addProperty("Status", "NOTPAY");
        order.addProperty("CreateTime", Api.now());
        store.table("orders").add(order);

        Map<String, String> pay = new TreeMap<>();
        pay.put("appid", APP_ID);
        pay.put("partnerid", MCH_ID);
        pay.put("prepayid", prepayId);
        pay.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        pay.put("package", "Sign=WXPay");
        StringBuilder signed = new StringBuilder();
        JsonObject data = new JsonObject();
        for (Map.Entry<String, String> entry : pay.entrySet()) {
            signed.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            data.addProperty(entry.getKey(), entry.getValue());
        }
        data.addProperty("sign", md5(signed.append("key=").append(PAY_KEY).toString()));
        return data;
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An upload answers in the API's own shape. */
    private static String success(JsonObject result) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ret", 0);
        answer.addProperty("msg", "");
        answer.add("result", result);
        return answer.toString();
    }

    private static List<JsonObject> finishedRuns(Store store) {
        List<JsonObject> runs = new ArrayList<>();
        for (JsonObject run : store.table("runs")) {
            if (!run.has("IsFinished") || !"0".equals(run.get("IsFinished").getAsString())) {
                runs.add(run);
            }
        }
        runs.sort((a, b) -> js(b, "StartTime").compareTo(js(a, "StartTime")));
        return runs.size() > 20 ? runs.subList(0, 20) : runs;
    }

    private static String photosPage(Store store) {
        StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>牛人跑画</title></head><body><h3>牛人跑画</h3><ul>");
        List<JsonObject> runs = finishedRuns(store);
        for (JsonObject run : runs) {
            JsonObject runner = store.user(run.get("UserID").getAsString());
            page.append("<li><a href=\"javascript:void(0)\" onclick=\"jsObj.jsToAppWithParams('")
                    .append(js(run, "UserID")).append("','").append(js(run, "HistoryMonthID")).append("','")
                    .append(js(run, "TracesPointsID")).append("')\">")
                    .append(html(runner == null ? "" : runner.get("DisplayName").getAsString())).append(" ")
                    .append(html(text(run, "StartTime"))).append(" ").append(html(text(run, "OverallLength"))).append("米</a></li>");
        }
        if (runs.isEmpty()) {
            page.append("<li>还没有跑画</li>");
        }
        return page.append("</ul></body></html>").toString();
    }

    private static String text(JsonObject row, String field) {
        return row.has(field) ? row.get(field).getAsString() : "";
    }

    /** A value to go inside a quoted JS string of the page. */
    private static String js(JsonObject row, String field) {
        return text(row, field).replaceAll("[^0-9A-Za-z_: -]", "");
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The share picture of the page: a plain placeholder, bytes as ISO-8859-1 characters. */
    private static String placeholderPng() {
        BufferedImage image = new BufferedImage(120, 120, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x1E88E5));
        g.fillRect(0, 0, 120, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }
}
