package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Backend stand-in for the web pages the app opens in its WebView or fetches as HTML (api/mall/duobao
 * hosts): bonus rules, mall entry, invite rewards, lucky draw, withdrawal, invite share image, and the found
 * tab's user rank (ApiUrls.topListUrl, UserRankFragment: the registered accounts ranked by their points).
 * Pages are built from the stored accounts and settings. Withdrawal is a payment service: it is not
 * made here, every request is recorded and answered as not paid.
 */
class PageRoutes {

    private final Store store;

    PageRoutes(Store store) {
        this.store = store;
    }

    void register(Routes routes) {
        routes.on("/integralrule", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                StringBuilder rows = new StringBuilder("<ul id=\"rules\">");
                for (JsonElement e : store.config.getAsJsonArray("tasks")) {
                    JsonObject t = e.getAsJsonObject();
                    rows.append("<li>").append(NewsRoutes.escape(Store.str(t, "task"))).append(": +").append(Store.str(t, "point"))
                            .append(" × ").append(Store.str(t, "max_times")).append("</li>");
                }
                return page("积分规则", rows.append("</ul>").toString());
            }
        });
        routes.on("/autoLogin/login", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                // the mall entry: who is signed in and their points
                Store.Account a = store.getAccount(r.first("accid", "uid"));
                return page("积分商城", a == null ? "<p id=\"user\">未登录</p>"
                        : "<p id=\"user\">" + NewsRoutes.escape(a.nickname) + "</p><p id=\"bonus\">" + a.bonus + "</p>");
            }
        });
        routes.on("/commission", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                String accid = r.get("accid");
                int invited = 0;
                synchronized (store) {
                    for (Map.Entry<String, String> e : store.invitedBy.entrySet()) {
                        if (accid.equals(e.getValue())) {
                            invited++;
                        }
                    }
                }
                return page("邀请收益", "<p id=\"invited\">" + invited + "</p>");
            }
        });
        routes.on("/duobao", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                store.record(r.path, r.params);
                return page("幸运夺宝", "<p>活动未开放</p>");
            }
        });
        routes.on("/withdraw", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                int n = store.record(r.path, r.params);
                return page("提现", "<p id=\"result\">提现未完成（未支付）</p><p id=\"request\">" + n + "</p>");
            }
        });
        routes.on("/toplistv2", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                List<Store.Account> accounts;
                synchronized (store) {
                    accounts = new ArrayList<Store.Account>(store.accountsById.values());
                }
                Collections.sort(accounts, new Comparator<Store.Account>() {
                    @Override
                    public int compare(Store.Account a, Store.Account b) {
                        return b.bonus - a.bonus;
                    }
                });
                StringBuilder rows = new StringBuilder("<ol id=\"rank\">");
                for (Store.Account a : accounts) {
                    rows.append("<li>").append(NewsRoutes.escape(a.nickname == null ? a.loginname : a.nickname))
                            .append(" <span>").append(a.bonus).append("</span></li>");
                }
                return page("红人榜", rows.append("</ol>").toString());
            }
        });
        routes.on("/invitation/share.png", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                return new Response(200, "image/png", NewsRoutes.picture(r.path));
            }
        });
    }

    static Response page(String title, String body) {
        return Response.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>");
    }
}
