package server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Backend stand-in for the article page's own calls that no other route answers: the error report
 * (FeedBackErrorActivity, AppConfig.urlErrorUpload) is recorded with its fields (Store.getReports).
 */
class DetailRoutes {

    private final Store store;

    DetailRoutes(Store store) {
        this.store = store;
    }

    void register(Routes routes) {
        routes.on("/error/upload", new Routes.Handler() {
            @Override
            public Response handle(Request r) {
                if (r.get("type").length() == 0) {
                    return Response.json(NewsRoutes.one("stat", 0));
                }
                Map<String, Object> body = new LinkedHashMap<String, Object>();
                body.put("stat", 1);
                body.put("count", store.record(r.path, r.params));
                return Response.json(body);
            }
        });
    }
}
