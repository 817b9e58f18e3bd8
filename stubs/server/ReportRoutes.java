package server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Backend stand-in for the statistics and report endpoints (stat, online, facility, push status, wap stat,
 * ad track, bd stat, audio stat, video act, news close hosts):
 * each call's fields are recorded per path (Store.getReports) and counted (Store.getHits); the answer
 * carries the running count.
 */
class ReportRoutes {

    private static final String[] PREFIXES = {"/appstatistics/", "/getwapdata/", "/jpush/"};

    private static final String[] PATHS = {"/apponline/online", "/facility/in", "/admethod/track", "/newsoperate/close"};

    private final Store store;

    ReportRoutes(Store store) {
        this.store = store;
    }

    void register(Routes routes) {
        Routes.Handler record = new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                int n = store.record(r.path, r.params);
                Map<String, Object> body = new LinkedHashMap<String, Object>();
                // stat 1 / status true = received (NewsReportInteractor, AdModel, DefaultHttpCallback);
                // column = the number of this report on the server
                body.put("stat", 1);
                body.put("status", true);
                body.put("column", String.valueOf(n));
                body.put("count", n);
                return Response.json(body);
            }
        };
        for (String prefix : PREFIXES) {
            routes.under(prefix, record);
        }
        for (String path : PATHS) {
            routes.on(path, record);
        }
    }
}
