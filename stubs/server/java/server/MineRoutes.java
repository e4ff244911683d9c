// Replacement of the app's server: the routes of the app's mine area (my favourites, history,
// follows, report orders, delivery addresses, mobile binding, feedback, version check). Data: area "mine".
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
 * "addresses" [{id, userid, name, phone, address, isdefault}...], "nextAddressId";
 * "feedback" [{contact, content}...] - what was sent; "version" {lastVersion, versionStr, url, explain};
 * "devices" {userid: the device (qrcode) of that user's last check}.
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
        // The VIP store's screens (OrderCreate/OrderDetail, MineFragment's checks) call these paths too;
        // branch vip registers the same paths in VipRoutes.
        router.on(MineRoutes::addressList, "/api/bizportal/VIP_Address_List");
        router.on(MineRoutes::addressSave, "/api/store/VIP_Address_AddUpdate");
        router.on(MineRoutes::addressDelDefault, "/api/store/VIP_Address_DelDefault");
        router.on(MineRoutes::sendBindSms, "/api/store/VIP_User_BindMobile_SendSMS");
        router.on(MineRoutes::bindMobile, "/api/store/VIP_User_BindMobile");
        router.on(MineRoutes::isBindMobile, "/api/store/VIP_User_IsBindMobile");
        router.on(MineRoutes::checkLoginStatus, "/api/store/VIP_User_CheckLoginStatus");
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

    private static JsonArray addresses(Request req) {
        return mine(req).getAsJsonArray("addresses");
    }

    private static void makeDefault(Request req, String userid, JsonObject address) {
        for (JsonElement e : where(addresses(req), "userid", userid)) {
            e.getAsJsonObject().addProperty("isdefault", e == address ? 1 : 0);
        }
    }

    /** userid. Data [{id, name, phone, address, isdefault}] */
    static Reply addressList(Request req) {
        JsonArray out = new JsonArray();
        for (JsonElement e : where(addresses(req), "userid", req.param("userid"))) {
            out.add(Lists.pick(e.getAsJsonObject(), "id", "name", "phone", "address", "isdefault"));
        }
        return Reply.data(out);
    }

    /** name, phone, address, zipcode, isdefault 1/0, id (0 adds), userid. {"Code":1} is success. */
    static Reply addressSave(Request req) {
        String userid = req.param("userid");
        if (AccountRoutes.findUser(req, userid) == null) {
            return Reply.error(0, "请先登录");
        }
        if (req.param("name").isEmpty() || req.param("phone").isEmpty() || req.param("address").isEmpty()) {
            return Reply.error(0, "请填写完整的收货信息");
        }
        JsonArray own = where(addresses(req), "userid", userid);
        JsonObject address;
        if (req.intParam("id", 0) == 0) {
            address = new JsonObject();
            int id = Lists.number(mine(req), "nextAddressId", 1);
            mine(req).addProperty("nextAddressId", id + 1);
            address.addProperty("id", id);
            address.addProperty("userid", userid);
            address.addProperty("isdefault", 0);
            addresses(req).add(address);
        } else {
            address = Lists.find(own, "id", req.param("id"));
            if (address == null) {
                return Reply.error(0, "地址不存在");
            }
        }
        address.addProperty("name", req.param("name"));
        address.addProperty("phone", req.param("phone"));
        address.addProperty("address", req.param("address"));
        address.addProperty("zipcode", req.param("zipcode"));
        if (req.intParam("isdefault", 0) == 1 || own.size() == 0) {
            makeDefault(req, userid, address);
        }
        return Reply.error(1, "保存成功");
    }

    /** id, userid, type (1 make it the default, 2 delete it). {"Code":1} is success. */
    static Reply addressDelDefault(Request req) {
        String userid = req.param("userid");
        JsonObject address = Lists.find(where(addresses(req), "userid", userid), "id", req.param("id"));
        if (address == null) {
            return Reply.error(0, "地址不存在");
        }
        if (req.param("type").equals("2")) {
            addresses(req).remove(address);
            return Reply.error(1, "删除成功");
        }
        if (!req.param("type").equals("1")) {
            return Reply.error(0, "操作类型有误");
        }
        makeDefault(req, userid, address);
        return Reply.error(1, "设置成功");
    }

    /** phone, not bound to any user. {"Code":0,"Msg":"发送成功"}; the code goes to the phone only. */
    static Reply sendBindSms(Request req) {
        String phone = req.param("phone");
        if (!phone.matches("1\\d{10}")) {
            return Reply.error(1, "手机号格式不正确");
        }
        if (AccountRoutes.findAccount(req, phone) != null) {
            return Reply.error(1, "该手机号已绑定其他账号");
        }
        AccountRoutes.newCode(req, phone);
        return Reply.ok("发送成功");
    }

    /** userid, phone, code (the one sent to phone). {"Code":0,"Msg":"绑定成功"} */
    static Reply bindMobile(Request req) {
        JsonObject user = AccountRoutes.findUser(req, req.param("userid"));
        if (user == null) {
            return Reply.error(1, "用户不存在");
        }
        String phone = req.param("phone");
        if (!AccountRoutes.takeCode(req, phone, req.param("code"))) {
            return Reply.error(1, "验证码错误");
        }
        user.addProperty("mobile", phone);
        return Reply.ok("绑定成功");
    }

    /** userid. Code 1 and the mobile in Msg when one is bound; Code 0 when none. */
    static Reply isBindMobile(Request req) {
        JsonObject user = AccountRoutes.findUser(req, req.param("userid"));
        if (user == null) {
            return Reply.error(2, "用户不存在");
        }
        String mobile = Lists.text(user, "mobile");
        return mobile.isEmpty() ? Reply.error(0, "未绑定手机号") : Reply.error(1, mobile);
    }

    /**
     * qrcode (the device), userid. Code 0 when the user's last check came from another device,
     * else Code 1; the device is remembered.
     */
    static Reply checkLoginStatus(Request req) {
        JsonObject devices = mine(req).getAsJsonObject("devices");
        String userid = req.param("userid");
        String last = devices.has(userid) ? devices.get(userid).getAsString() : "";
        if (!last.isEmpty() && !last.equals(req.param("qrcode"))) {
            return Reply.error(0, "当前账号在其他设备上登录");
        }
        devices.addProperty(userid, req.param("qrcode"));
        return Reply.error(1, "");
    }
}
