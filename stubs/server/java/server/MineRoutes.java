// Replacement of the app's server: the routes of the app's mine area (my favourites, history,
// follows, report orders, feedback, version check). Data: area "mine".
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Area "mine":
 * "favorites" [{userid, ctype, fvtag, title, from, addtime, imageUrl, dataID}...];
 * "history" [{Id, userid, columnid, columntype, columntitle, columnpic, columnspare, addtime,
 * columnYetai, columnKey, columntime, status}...];
 * "follows" [{follower (whose list), uid, userid, netname, face, lstitle, tags}...];
 * "orders" [{id (the report), trade_no, userid, title, fee, paytime, status 0 unpaid / 1 done}...];
 * "feedback" [{contact, content}...] - what was sent; "version" {lastVersion, versionStr, url, explain}.
 * The list routes page by pageNo (from 1) and pageSize (15 when missing). Nothing here pays an order.
 */
public class MineRoutes implements Router.Group {

    private static final int PAGE_SIZE = 15;

    @Override
    public void register(Router router) {
        router.on(MineRoutes::favoriteList, "/api/bizportal/FavoriteList");
        router.on(MineRoutes::historyList, "/api/bizportal/L_MyHistoryList");
        router.on(MineRoutes::followList, "/api/bizportal/guanzhulist");
        router.on(MineRoutes::orderList, "/api/bizportal/MyOrderList");
        router.on(MineRoutes::deleteOrder, "/api/retailer/ssP_UserDelBuyList");
        router.on(MineRoutes::feedback, "/api/retail/feedback");
        router.on(MineRoutes::version, "/api/retailnews/version");
        // The addresses, the bound mobile and the single-device check are answered by VipRoutes.
    }

    private static JsonObject mine(Request req) {
        return req.area("mine");
    }

    /** The items of list whose field key equals the value. */
    private static JsonArray where(JsonArray list, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list) {
            if (Lists.text(e.getAsJsonObject(), key).equals(value)) {
                out.add(e);
            }
        }
        return out;
    }

    /** One page (pageNo from 1, pageSize) of the user's rows, as {"Code":0,"Msg":"","Data":[...]}. */
    private static Reply userPage(Request req, String list, String ownerKey, String... fields) {
        JsonArray rows = where(mine(req).getAsJsonArray(list), ownerKey, req.param("userid"));
        JsonArray out = new JsonArray();
        for (JsonElement e : Lists.page(rows, req.intParam("pageNo", 1) - 1, req.intParam("pageSize", PAGE_SIZE))) {
            out.add(Lists.pick(e.getAsJsonObject(), fields));
        }
        return Reply.data(out);
    }

    /** userid, pageNo, pageSize. Data [{ctype, fvtag, title, from, addtime, imageUrl, dataID}] */
    static Reply favoriteList(Request req) {
        return userPage(req, "favorites", "userid", "ctype", "fvtag", "title", "from", "addtime", "imageUrl", "dataID");
    }

    /** userid, pageNo, pageSize. Data [{Id, columnid, userid, columntitle, ... status}] */
    static Reply historyList(Request req) {
        return userPage(req, "history", "userid", "Id", "columnid", "userid", "columntitle", "columnpic",
                "columnspare", "addtime", "columnYetai", "columnKey", "columntype", "columntime", "status");
    }

    /** userid (the follower), pageNo, pageSize. Data [{uid, userid, netname, face, lstitle, tags}] */
    static Reply followList(Request req) {
        return userPage(req, "follows", "follower", "uid", "userid", "netname", "face", "lstitle", "tags");
    }

    /** userid, pageNo, pageSize. Data [{id, trade_no, title, fee, paytime, status}] */
    static Reply orderList(Request req) {
        return userPage(req, "orders", "userid", "id", "trade_no", "title", "fee", "paytime", "status");
    }

    /** trade_no. The order leaves the buyer's list. {"Code":0,"Msg":"删除成功"} */
    static Reply deleteOrder(Request req) {
        JsonArray orders = mine(req).getAsJsonArray("orders");
        JsonObject order = Lists.find(orders, "trade_no", req.param("trade_no"));
        if (order == null) {
            return Reply.error(1, "订单不存在");
        }
        orders.remove(order);
        return Reply.ok("删除成功");
    }

    /** contact, content. {"Code":0,"Msg":""}; an empty content is refused. */
    static Reply feedback(Request req) {
        if (req.param("content").isEmpty()) {
            return Reply.error(1, "内容不能为空");
        }
        JsonObject item = new JsonObject();
        item.addProperty("contact", req.param("contact"));
        item.addProperty("content", req.param("content"));
        mine(req).getAsJsonArray("feedback").add(item);
        return Reply.ok();
    }

    /** {"Code":0,"Msg":"","EntityObject":{lastVersion, versionStr, url, explain}} */
    static Reply version(Request req) {
        return Reply.entity("", mine(req).getAsJsonObject("version").deepCopy());
    }
}
