// Replacement of the app's server: the routes of the app's vip area. Data: area "vip".
package server;

/** Area "vip". */
public class VipRoutes implements Router.Group {

    @Override
    public void register(Router router) {
    }
}
