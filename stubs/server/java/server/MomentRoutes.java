// Replacement of the app's server: the routes of the app's moments area. Data: area "moments".
package server;

/** Area "moments". */
public class MomentRoutes implements Router.Group {

    @Override
    public void register(Router router) {
    }
}
