// Replacement of the app's server: the routes of the app's content area. Data: area "content".
package server;

/** Area "content". */
public class ContentRoutes implements Router.Group {

    @Override
    public void register(Router router) {
    }
}
