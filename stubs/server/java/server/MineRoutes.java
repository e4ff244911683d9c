// Replacement of the app's server: the routes of the app's mine area. Data: area "mine".
package server;

/** Area "mine". */
public class MineRoutes implements Router.Group {

    @Override
    public void register(Router router) {
    }
}
