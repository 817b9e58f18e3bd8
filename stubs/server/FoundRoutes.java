package server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Backend stand-in for the found tab's user rank (ApiUrls.topListUrl, shown by
 * UserRankFragment): the registered accounts ranked by their points, as a page.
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
                return rank();
            }
        });
    }

    private Response rank() {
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
            rows.append("<li>").append(NewsRoutes.escape(name))
                    .append(" <span>").append(a.bonus).append("</span></li>");
        }
        rows.append("</ol>");
        return PageRoutes.page("红人榜", rows.toString());
    }
}
