// Replacement of the app's server: the routes of the app's business area. Data: area "business".
package server;

/** Area "business". */
public class BusinessRoutes implements Router.Group {

    @Override
    public void register(Router router) {
    }
}
