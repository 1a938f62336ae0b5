package com.lanbevex.server;

import com.google.gson.JsonObject;

import java.util.Random;
import java.util.UUID;

/**
 * The account endpoints of the server replacement: verify codes (the SMS is an outside service:
 * the code is kept and printed to the log), register, log in, reset the password, and sign-in
 * with WeChat, whose two calls (code to token, token to profile) get a plain stand-in here.
 */
final class AccountApi {
    private static final Random RANDOM = new Random();

    private AccountApi() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.on("user/getVerifyCode", req -> sendCode(store, req, false));
        server.on("user/getVerifyCodeForPwd", req -> sendCode(store, req, true));
        server.on("user/registerByPhone", req -> {
            String phone = req.need("account", "请输入手机号码");
            String password = req.need("password", "请输入密码");
            checkCode(store, phone, req.param("verifyCode"));
            if (store.userByField("PhoneNo", phone) != null) {
                throw new StubServer.Refusal("该手机号已注册");
            }
            JsonObject user = store.addUser("跑友" + phone.substring(phone.length() - 4));
            user.addProperty("PhoneNo", phone);
            user.addProperty("Password", password);
            return StubServer.data(user.get("UserID").getAsString());
        });
        server.on("user/resetPwdByPhone", req -> {
            String phone = req.need("account", "请输入手机号码");
            String password = req.need("password", "请输入密码");
            checkCode(store, phone, req.param("verifyCode"));
            JsonObject user = store.userByField("PhoneNo", phone);
            if (user == null) {
                throw new StubServer.Refusal("该手机号未注册");
            }
            user.addProperty("Password", password);
            return StubServer.data("");
        });
        server.on("user/login", req -> {
            JsonObject user = store.userByField("PhoneNo", req.need("account", "请输入手机号码"));
            if (user == null || !user.get("Password").getAsString().equals(req.param("password"))) {
                throw new StubServer.Refusal("手机号或密码错误");
            }
            return loggedIn(user);
        });
        server.on("user/loginByWeixinApp", req -> {
            String openid = req.need("openid", "微信授权失败");
            JsonObject user = store.userByField("OpenID", openid);
            if (user == null) {
                user = store.addUser(req.param("nickname", "微信跑友"));
                user.addProperty("OpenID", openid);
                user.addProperty("PhotoUrl", req.param("headimgurl", ""));
            }
            return loggedIn(user);
        });
        server.on("user/logout", req -> {
            req.user().addProperty("AuthonToken", UUID.randomUUID().toString());
            return StubServer.data("");
        });
        server.on("user/getUserIsPayed", req -> {
            JsonObject user = req.user();
            JsonObject data = new JsonObject();
            data.addProperty("Status", Api.payStatus(user));
            data.addProperty("Grade", Api.isVip(user) ? Api.intField(user, "Grade") : 0);
            return StubServer.data(data);
        });
        StubServer.Endpoint beans = req -> {
            JsonObject data = new JsonObject();
            data.addProperty("Beans", Api.intField(req.user(), "Beans"));
            return StubServer.data(data);
        };
        server.on("user/getUserRunnerBeans", beans);
        server.on("user/getUserRunnerBeansNoCache", beans);
        server.on("user/getUserAccountNocache", req -> {
            JsonObject data = new JsonObject();
            data.addProperty("Money", Api.intField(req.user(), "Money"));
            return StubServer.data(data);
        });
        // WeChat's own service, reached through AppConfig.WEIXIN_TOKEN_URL and WEIXIN_USER_INFO
        server.onRaw("/sns/oauth2/access_token", "application/json", req -> {
            // Unlike WeChat's endpoint, this one does not check appid, secret or grant_type, and
            // its answer carries no refresh_token or scope.
            JsonObject profile = store.wechatCodes.remove(req.param("code", ""));
            JsonObject answer = new JsonObject();
            if (profile == null) {
                answer.addProperty("errcode", 40029);
                answer.addProperty("errmsg", "invalid code");
            } else {
                String token = UUID.randomUUID().toString();
                store.wechatTokens.put(token, profile);
                answer.addProperty("access_token", token);
                // The token is said to last 7200 seconds, as at WeChat, but the userinfo handler
                // below checks no expiry.
                answer.addProperty("expires_in", 7200);
                answer.addProperty("openid", profile.get("openid").getAsString());
            }
            return answer.toString();
        });
        server.onRaw("/sns/userinfo", "application/json", req -> {
            JsonObject profile = store.wechatTokens.get(req.param("access_token", ""));
            if (profile == null || !profile.get("openid").getAsString().equals(req.param("openid"))) {
                return "{\"errcode\":40001,\"errmsg\":\"invalid credential\"}";
            }
            return profile.toString();
        });
    }

    private static JsonObject sendCode(Store store, StubServer.Req req, boolean forPassword) throws StubServer.Refusal {
        String phone = req.need("account", "请输入手机号码");
        boolean known = store.userByField("PhoneNo", phone) != null;
        if (forPassword && !known) {
            throw new StubServer.Refusal("该手机号未注册");
        }
        if (!forPassword && known) {
            throw new StubServer.Refusal("该手机号已注册");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        store.verifyCodes.put(phone, code);
        StubServer.log("SMS to " + phone + ": verify code " + code);
        return StubServer.data("");
    }

    private static void checkCode(Store store, String phone, String code) throws StubServer.Refusal {
        if (code == null || !code.equals(store.verifyCodes.get(phone))) {
            throw new StubServer.Refusal("验证码错误");
        }
        store.verifyCodes.remove(phone);
    }

    /** A login answers the user's fields with a fresh token, its password left out. */
    private static JsonObject loggedIn(JsonObject user) {
        user.addProperty("AuthonToken", UUID.randomUUID().toString());
        user.addProperty("LastLoginTime", Api.now());
        JsonObject copy = user.deepCopy();
        copy.remove("Password");
        copy.remove("OpenID");
        return StubServer.data(copy);
    }
}
