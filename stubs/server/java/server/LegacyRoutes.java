// Replacement of the app's server: the routes of the app's legacy area. Data: area "legacy".
package server;

/** Area "legacy". */
public class LegacyRoutes implements Router.Group {

    @Override
    public void register(Router router) {
    }
}
