package server;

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
                    return Response.json(NewsRoutes.one("errcode", 40029, "errmsg", "invalid code"));
                }
                return Response.json(NewsRoutes.one("access_token", "wxat_" + AccountRoutes.md5(code).substring(0, 16), "expires_in", 7200,
                        "refresh_token", "wxrt_" + AccountRoutes.md5("r" + code).substring(0, 16),
                        "openid", "wxid_" + AccountRoutes.md5("o" + code).substring(0, 12), "scope", "snsapi_userinfo"));
            }
        });
        routes.on("/sns/userinfo", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                String openid = r.get("openid");
                return Response.json(NewsRoutes.one("openid", openid, "nickname", "微信用户" + tail(openid), "sex", 1,
                        "headimgurl", "http://img.news.example/img/wx_" + tail(openid) + ".png"));
            }
        });
        routes.on("/2/users/show.json", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                String uid = r.get("uid");
                return Response.json(NewsRoutes.one("id", uid, "screen_name", "微博用户" + tail(uid),
                        "profile_image_url", "http://img.news.example/img/wb_" + tail(uid) + ".png", "gender", "m"));
            }
        });
        routes.under("/conv/app/", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                return Response.json(NewsRoutes.one("ret", 0, "count", store.record("/conv/app/", r.params)));
            }
        });
    }

    private static String tail(String s) {
        return s.length() > 4 ? s.substring(s.length() - 4) : s;
    }
}
