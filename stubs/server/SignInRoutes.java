package server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Backend stand-in for the third-party sign-in web APIs the app calls itself (WeChat's token and user
 * info, Weibo's user info) and the ad conversion tracker. A sign-in service is not rebuilt: it answers as
 * a user who accepts, with a made-up profile derived from the token the SDK stand-in handed out; the
 * tracker only records.
 */
class SignInRoutes {

    private final Store store;

    SignInRoutes(Store store) {
        this.store = store;
    }

    void register(Routes routes) {
        routes.on("/sns/oauth2/access_token", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // WXEntryActivity: code (from the WeChat SDK stand-in) for a token and the user's openid
                String code = r.get("code");
                if (code.length() == 0) {
                    Map<String, Object> error = new LinkedHashMap<String, Object>();
                    error.put("errcode", 40029);
                    error.put("errmsg", "invalid code");
                    return Response.json(error);
                }
                Map<String, Object> body = new LinkedHashMap<String, Object>();
                body.put("access_token", "wxat_" + AccountRoutes.md5(code).substring(0, 16));
                body.put("expires_in", 7200);
                body.put("refresh_token", "wxrt_" + AccountRoutes.md5("r" + code).substring(0, 16));
                body.put("openid", "wxid_" + AccountRoutes.md5("o" + code).substring(0, 12));
                body.put("scope", "snsapi_userinfo");
                return Response.json(body);
            }
        });
        routes.on("/sns/userinfo", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                String openid = r.get("openid");
                Map<String, Object> body = new LinkedHashMap<String, Object>();
                body.put("openid", openid);
                body.put("nickname", "微信用户" + tail(openid));
                body.put("sex", 1);
                body.put("headimgurl", "http://img.news.example/img/wx_" + tail(openid) + ".png");
                return Response.json(body);
            }
        });
        routes.on("/2/users/show.json", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                String uid = r.get("uid");
                Map<String, Object> body = new LinkedHashMap<String, Object>();
                body.put("id", uid);
                body.put("screen_name", "微博用户" + tail(uid));
                body.put("profile_image_url", "http://img.news.example/img/wb_" + tail(uid) + ".png");
                body.put("gender", "m");
                return Response.json(body);
            }
        });
        routes.under("/conv/app/", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                int n = store.record("/conv/app/", r.params);
                Map<String, Object> body = new LinkedHashMap<String, Object>();
                body.put("ret", 0);
                body.put("count", n);
                return Response.json(body);
            }
        });
    }

    private static String tail(String s) {
        return s.length() > 4 ? s.substring(s.length() - 4) : s;
    }
}
