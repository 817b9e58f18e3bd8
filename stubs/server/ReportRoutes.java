package server;

/**
 * Backend stand-in for the statistics and report endpoints (stat, online, facility, push status, wap stat,
 * ad track, bd stat, audio stat, video act, news close hosts):
 * each call's fields are recorded per path (Store.getReports) and counted (Store.getHits); the answer
 * carries the running count. The article page's error report (FeedBackErrorActivity, AppConfig.urlErrorUpload)
 * is recorded so too when it names its type.
 */
class ReportRoutes {

    private static final String[] PREFIXES = {"/appstatistics/", "/getwapdata/", "/jpush/"};

    private static final String[] PATHS = {"/apponline/online", "/facility/in", "/admethod/track", "/newsoperate/close", "/error/upload"};

    private final Store store;

    ReportRoutes(Store store) {
        this.store = store;
    }

    void register(Routes routes) {
        Routes.Handler record = new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                if (r.path.equals("/error/upload") && r.get("type").length() == 0) {
                    return Response.json(NewsRoutes.one("stat", 0));
                }
                int n = store.record(r.path, r.params);
                // stat 1 / status true = received (NewsReportInteractor, AdModel, DefaultHttpCallback);
                // column = the number of this report on the server
                return Response.json(NewsRoutes.one("stat", 1, "status", true, "column", String.valueOf(n), "count", n));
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
