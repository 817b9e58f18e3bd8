package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Backend stand-in for the found tab's user rank (ApiUrls.topListUrl / topListSelfUrl, shown by
 * UserRankFragment): the registered accounts ranked by their points, as a page; /self marks the asker (accid).
 */
class FoundRoutes {

    private final Store store;

    FoundRoutes(Store store) {
        this.store = store;
    }

    void register(Routes routes) {
        routes.on("/toplistv2", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                return rank(null);
            }
        });
        routes.on("/toplistv2/self", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                return rank(r.get("accid"));
            }
        });
    }

    private Response rank(String self) {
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
            String name = a.nickname == null ? a.loginname : a.nickname;
            rows.append(a.accid.equals(self) ? "<li class=\"self\">" : "<li>")
                    .append(name == null ? "" : name.replace("&", "&amp;").replace("<", "&lt;"))
                    .append(" <span>").append(a.bonus).append("</span></li>");
        }
        rows.append("</ol>");
        return Response.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>红人榜</title></head><body><h1>红人榜</h1>"
                + rows + "</body></html>");
    }
}
