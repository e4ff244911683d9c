// Replacement of the app's server: the routes of the app's events area. Data: area "events".
package server;

/** Area "events". */
public class EventRoutes implements Router.Group {

    @Override
    public void register(Router router) {
    }
}
