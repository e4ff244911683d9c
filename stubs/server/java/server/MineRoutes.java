// Replacement of the app's server: the routes of the app's mine area (my favourites, history,
// follows, report orders, feedback, version check) and the one store of favourites, history and
// follows that every area's collect, follow and detail routes write. Data: area "mine".
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Area "mine":
 * "favorites" [{houseID, userid, ctype, fvtag, title, from, addtime, imageUrl, dataID}...], newest first;
 * "history" [{Id, userid, columnid, columntype, columntitle, columnpic, columnspare, addtime,
 * columnYetai, columnKey, columntime, status}...], last opened first;
 * "follows" [{follower (whose list), uid (an author's only), userid, netname, face, lstitle, tags}...], newest
 * first;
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
        // Every area's favourites toggle.
        router.on(MineRoutes::house, "/api/beldevo/house", "/api/retail/house", "/api/retailhub/house",
                "/api/portal/house", "/api/retailnews/house", "/api/newsportal/house", "/api/app/house",
                "/api/shop/house", "/api/sample/house", "/api/demostore/house", "/api/store/house");
        // The addresses, the bound mobile and the single-device check are answered by VipRoutes.
    }

    private static JsonObject mine(Request req) {
        return req.area("mine");
    }

    /** One page (pageNo from 1, pageSize) of the user's rows, as {"Code":0,"Msg":"","Data":[...]}. */
    private static Reply userPage(Request req, String list, String ownerKey, String... fields) {
        return page(req, Lists.where(mine(req).getAsJsonArray(list), ownerKey, req.param("userid")), fields);
    }

    /** One page (pageNo from 1, pageSize) of the rows, as {"Code":0,"Msg":"","Data":[...]}. */
    private static Reply page(Request req, JsonArray rows, String... fields) {
        JsonArray out = new JsonArray();
        for (JsonElement e : Lists.page(rows, req.intParam("pageNo", 1) - 1, req.intParam("pageSize", PAGE_SIZE))) {
            out.add(Lists.pick(e.getAsJsonObject(), fields));
        }
        return Reply.data(out);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).format(new Date());
    }

    /** The row first in the user's list: the old list with row in front. */
    private static void putFirst(Request req, String list, JsonObject row) {
        JsonArray rows = new JsonArray();
        rows.add(row);
        rows.addAll(mine(req).getAsJsonArray(list));
        mine(req).add(list, rows);
    }

    /**
     * The favourites toggle of every area's house route: userId, contentID, title, type (the ctype
     * the favourites list opens by), fvtag; action 0 adds (Msg: the new houseID), action 1 removes
     * houseID (Msg "取消收藏").
     */
    static Reply house(Request req) {
        String userid = req.param("userId");
        if (AccountRoutes.findUser(req, userid) == null) {
            return Reply.error(1, "请先登录");
        }
        JsonArray favorites = mine(req).getAsJsonArray("favorites");
        if (req.param("action").equals("1")) {
            JsonObject f = Lists.find(favorites, "houseID", req.param("houseID"));
            if (f == null || !Lists.text(f, "userid").equals(userid)) {
                return Reply.error(1, "收藏不存在");
            }
            favorites.remove(f);
            return Reply.ok("取消收藏");
        }
        int houseId = Lists.nextId(favorites, "houseID", 1);
        JsonObject f = new JsonObject();
        f.addProperty("houseID", houseId);
        f.addProperty("userid", userid);
        f.addProperty("ctype", req.intParam("type", 0));
        f.addProperty("fvtag", req.param("fvtag"));
        f.addProperty("title", req.param("title"));
        f.addProperty("addtime", now());
        f.addProperty("dataID", req.intParam("contentID", 0));
        putFirst(req, "favorites", f);
        return Reply.ok(String.valueOf(houseId));
    }

    /**
     * A detail served to a logged-in user (the request's userid) goes first in the user's history,
     * as the columntype the history list opens by; picField null: no picture.
     */
    static void visited(Request req, int columntype, JsonObject item, String idField, String titleField, String picField) {
        String userid = req.param("userid");
        if (item == null || AccountRoutes.findUser(req, userid) == null) {
            return;
        }
        JsonArray history = mine(req).getAsJsonArray("history");
        int next = Lists.nextId(history, "Id", 1);
        for (int i = history.size() - 1; i >= 0; i--) {
            JsonObject h = history.get(i).getAsJsonObject();
            if (Lists.text(h, "userid").equals(userid) && Lists.number(h, "columntype", -1) == columntype
                    && Lists.text(h, "columnid").equals(Lists.text(item, idField))) {
                history.remove(i);
            }
        }
        JsonObject h = new JsonObject();
        h.addProperty("Id", next);
        h.addProperty("userid", userid);
        h.addProperty("columnid", Lists.number(item, idField, 0));
        h.addProperty("columntype", columntype);
        h.addProperty("columntitle", Lists.text(item, titleField));
        h.addProperty("columnpic", picField == null ? "" : Lists.text(item, picField));
        h.addProperty("addtime", now());
        h.addProperty("columntime", now());
        h.addProperty("status", 1);
        putFirst(req, "history", h);
    }

    /** Whether the user userid follows the user followed. */
    static boolean follows(Request req, String userid, String followed) {
        for (JsonElement e : mine(req).getAsJsonArray("follows")) {
            JsonObject f = e.getAsJsonObject();
            if (Lists.text(f, "follower").equals(userid) && Lists.text(f, "userid").equals(followed)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Puts the user followed into userid's follow list (an author with the author's card, another user
     * with the name and face), or with follow false takes every such row out.
     */
    static void follow(Request req, String userid, String followed, boolean follow) {
        if (!follow) {
            JsonArray all = mine(req).getAsJsonArray("follows");
            for (int i = all.size() - 1; i >= 0; i--) {
                JsonObject f = all.get(i).getAsJsonObject();
                if (Lists.text(f, "follower").equals(userid) && Lists.text(f, "userid").equals(followed)) {
                    all.remove(i);
                }
            }
            return;
        }
        if (follows(req, userid, followed)) {
            return;
        }
        JsonObject author = Lists.find(req.area("content").getAsJsonArray("authors"), "userid", followed);
        JsonObject f;
        if (author != null) {
            f = Lists.pick(author, "uid", "userid", "netname", "face", "lstitle", "tags");
        } else {
            JsonObject user = AccountRoutes.findUser(req, followed);
            f = new JsonObject();
            f.addProperty("userid", followed);
            f.addProperty("netname", user == null ? "" : Lists.text(user, "netname"));
            f.addProperty("face", user == null ? "" : Lists.text(user, "myface"));
        }
        f.addProperty("follower", userid);
        putFirst(req, "follows", f);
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

    /**
     * userid (the follower), pageNo, pageSize. Data [{uid, userid, netname, face, lstitle, tags}]: the followed
     * authors (rows with a uid), as each row opens its author page; follows of other users are not listed.
     */
    static Reply followList(Request req) {
        JsonArray authors = new JsonArray();
        for (JsonElement e : Lists.where(mine(req).getAsJsonArray("follows"), "follower", req.param("userid"))) {
            if (e.getAsJsonObject().has("uid")) {
                authors.add(e);
            }
        }
        return page(req, authors, "uid", "userid", "netname", "face", "lstitle", "tags");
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
