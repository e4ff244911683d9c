// Replacement of the app's server: routes by path, matched case-insensitively.
package server;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Maps paths to handlers. The app names one action under several prefixes and mixes their case
 * (/api/Portal/NoticeCount, /api/store/NoticeCount ...), so a handler is registered under every
 * path the code uses and lookup ignores case. Any HTTP method reaches the handler.
 */
public class Router {

    /** One action of the server. It runs while holding the state's lock. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** A set of routes for one area of the app; each area lives in its own class. */
    public interface Group {
        void register(Router router);
    }

    private final Map<String, Handler> routes = new HashMap<>();

    /** Registers the handler under each of the given paths. */
    public void on(Handler handler, String... paths) {
        for (String path : paths) {
            String key = normalize(path);
            if (routes.containsKey(key)) {
                throw new IllegalStateException("route registered twice: " + path);
            }
            routes.put(key, handler);
        }
    }

    /** The handler for the path, or null. */
    public Handler find(String path) {
        return routes.get(normalize(path));
    }

    static String normalize(String path) {
        String p = path.replaceAll("/{2,}", "/");
        if (!p.startsWith("/")) {
            p = "/" + p;
        }
        while (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        return p.toLowerCase(Locale.ROOT);
    }
}
