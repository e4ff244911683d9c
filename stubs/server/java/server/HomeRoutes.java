// Replacement of the app's server: the routes of the app's home area. Data: area "home".
package server;

/** Area "home". */
public class HomeRoutes implements Router.Group {

    @Override
    public void register(Router router) {
    }
}
