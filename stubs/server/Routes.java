package server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Backend stand-in: routes each request by path to the handler that stands in for that endpoint of the
 * app's servers. Every request is counted per path; statistics and report endpoints record their fields;
 * a path no route knows answers 404.
 */
public class Routes {

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    private final Store store;
    private final Map<String, Handler> exact = new LinkedHashMap<String, Handler>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<String, Handler>();

    Routes(Store store) {
        this.store = store;
        new NewsRoutes(store).register(this);
        new AccountRoutes(store).register(this);
        new CommentRoutes(store).register(this);
        new LiveRoutes(store).register(this);
        new ReportRoutes(store).register(this);
        new PageRoutes(store).register(this);
        new SignInRoutes(store).register(this);
        new UpdateRoutes(store).register(this);
    }

    void on(String path, Handler handler) {
        exact.put(path, handler);
    }

    /** A handler for every path under the prefix (after exact paths are tried). */
    void under(String prefix, Handler handler) {
        prefixes.put(prefix, handler);
    }

    Response dispatch(Request request) throws Exception {
        store.count(request.path);
        store.log(request.toString());
        Handler handler = exact.get(request.path);
        if (handler == null && request.path.endsWith("/") && request.path.length() > 1) {
            handler = exact.get(request.path.substring(0, request.path.length() - 1));
        }
        if (handler == null) {
            // the longest matching prefix wins
            String best = "";
            for (String prefix : prefixes.keySet()) {
                if (request.path.startsWith(prefix) && prefix.length() > best.length()) {
                    best = prefix;
                }
            }
            handler = prefixes.get(best);
        }
        Response response = handler == null ? null : handler.handle(request);
        if (response == null) {
            return Response.text(404, "no route for " + request.path);
        }
        return response;
    }
}
