// Replacement of the app's server: the routes of the app's vip area. Data: area "vip".
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Area "vip" (the VIP store):
 * "index" [{ctype 1 article, 2 report, 4 e-book, id, title, yetai, author, pubTime, pic, specialID, classid}...];
 * "news" [{type 0 translation, 1 column, id, title, yetai, author, pubTime, pic}...];
 * "presentations" [{type 0 resource, 1 report, 2 e-book, id, title, author, pubTime, describe, pic, yetai}...];
 * "ebooks" [{id, name, pic, addtime, wordNum, describe, chapter, tag, file, free}...] - the file goes out as
 * "allfile" only to a member (utype 10 with expireMin >= 0) or for a free book;
 * "products" [{id, title, cover, price, price1 (cents), desp, tags, status}...];
 * "carts" {userid: [{pid, pnum}...]}; "addresses" [{id, userid, name, phone, address, isdefault}...];
 * "orders" [{id, tradeno, userid, kind "product"/"vip", items [{pid, num}], addressid, invoice, note, fee,
 * status 0 unpaid / 1 paid / 2 cancelled / 3 shipped / 4 finished, createtime, paytime}...];
 * "yetai" [{id, name}]; "companies" [{id, yetai, a_name, logo, set_Date, head_ads, stores, staffs}];
 * "companyInfo" [{companyid, classid, content, from, fdate, tag, addtime}];
 * "devices" {userid: the device id (qrcode) of the user's last login};
 * "nextId" - the next order and address id. Nothing here pays an order or makes a member: the
 * payment routes only hand out what the payment SDKs need.
 */
public class VipRoutes implements Router.Group {

    private static final int PAGE = 10;
    private static final int PAY_SECONDS = 1800;
    private static final int VIP_FEE = 19900;

    @Override
    public void register(Router router) {
        router.on(VipRoutes::index, "/api/store/VIP_index");
        router.on(VipRoutes::newsList, "/api/store/VIP_NewsList");
        router.on(VipRoutes::presentationList, "/api/store/VIP_Presentation_Ebook_List");
        router.on(VipRoutes::ebookDetail, "/api/store/VIP_EbookDetail", "/api/bizportal/VIP_EbookDetail");
        router.on(VipRoutes::ebookRecommend, "/api/store/VIP_Ebook_TuijianList", "/api/bizportal/VIP_Ebook_TuijianList");
        router.on(VipRoutes::productList, "/api/store/VIP_Product_List");
        router.on(VipRoutes::productDetail, "/api/store/VIP_Product_Detail", "/api/bizportal/VIP_Product_Detail");
        router.on(VipRoutes::cartOpt, "/api/store/VIP_CartItem_Opt");
        router.on(VipRoutes::cartDelMore, "/api/store/VIP_CartItem_DelMore");
        router.on(VipRoutes::cartList, "/api/store/VIP_CartItem_Shopping", "/api/bizportal/VIP_CartItem_Shopping");
        router.on(VipRoutes::addressList, "/api/store/VIP_Address_List", "/api/bizportal/VIP_Address_List");
        router.on(VipRoutes::addressSave, "/api/store/VIP_Address_AddUpdate");
        router.on(VipRoutes::addressDelDefault, "/api/store/VIP_Address_DelDefault");
        router.on(VipRoutes::preCreate, "/api/store/VIP_Order_PreCreate");
        router.on(VipRoutes::orderCreate, "/api/store/VIP_Order_Create");
        router.on(VipRoutes::vipCreate, "/api/store/VIP_Order_VipCreate");
        router.on(VipRoutes::orderDetail, "/api/store/VIP_Order_Detail");
        router.on(VipRoutes::orderList, "/api/store/VIP_Order_List", "/api/bizportal/VIP_Order_List");
        router.on(VipRoutes::orderCount, "/api/store/VIP_Order_Count");
        router.on(VipRoutes::orderCancel, "/api/store/VIP_Order_Cancel");
        router.on(VipRoutes::changeAddress, "/api/store/VIP_Order_ChangeAddress");
        router.on(VipRoutes::setInvoice, "/api/store/VIP_Order_SetInvoice");
        router.on(VipRoutes::wxPay, "/api/store/VIP_Order_CreatePay");
        router.on(VipRoutes::aliPay, "/Store_zfb/VIP_Order_CreateAliPay.ashx");
        router.on(VipRoutes::allYetai, "/api/store/V_AllYetai");
        router.on(VipRoutes::companiesByYetai, "/api/store/V_CompanyGetByYetai");
        router.on(VipRoutes::companyById, "/api/store/V_CompanyGetById");
        router.on(VipRoutes::companyInfo, "/api/store/V_CompanyInfoGetByClassid");
        router.on(VipRoutes::checkLoginStatus, "/api/store/VIP_User_CheckLoginStatus");
        router.on(VipRoutes::isBindMobile, "/api/store/VIP_User_IsBindMobile");
        router.on(VipRoutes::sendBindSms, "/api/store/VIP_User_BindMobile_SendSMS");
        router.on(VipRoutes::bindMobile, "/api/store/VIP_User_BindMobile");
    }

    private static JsonObject vip(Request req) {
        return req.area("vip");
    }

    private static JsonArray list(Request req, String key) {
        return vip(req).getAsJsonArray(key);
    }

    private static int nextId(Request req) {
        int id = Lists.number(vip(req), "nextId", 1000);
        vip(req).addProperty("nextId", id + 1);
        return id;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    /** The items of the list whose "type" is type, one page (pageno from 1). */
    private static JsonArray typedPage(Request req, String key, String... fields) {
        String type = req.param("type");
        JsonArray matching = new JsonArray();
        for (JsonElement e : list(req, key)) {
            JsonObject o = e.getAsJsonObject();
            if (Lists.text(o, "type").equals(type)) {
                matching.add(Lists.pick(o, fields));
            }
        }
        return Lists.page(matching, req.intParam("pageno", 1) - 1, PAGE);
    }

    private static JsonObject user(Request req) {
        return AccountRoutes.findUser(req, req.param("userid"));
    }

    /** userid (may be ""). {"Code":0,"Data":[articles],"Data1":[6 products]} */
    static Reply index(Request req) {
        JsonObject o = Reply.envelope(0, "");
        o.add("Data", list(req, "index").deepCopy());
        JsonArray products = new JsonArray();
        for (JsonElement e : Lists.page(list(req, "products"), 0, 6)) {
            products.add(Lists.pick(e.getAsJsonObject(), "id", "cover", "title", "price", "price1"));
        }
        o.add("Data1", products);
        return Reply.json(o);
    }

    /** type (0 translations, 1 columns), pageno. */
    static Reply newsList(Request req) {
        return Reply.data(typedPage(req, "news", "id", "title", "yetai", "author", "pubTime", "pic"));
    }

    /** type (0 resources, 1 reports, 2 e-books), pageno. */
    static Reply presentationList(Request req) {
        return Reply.data(typedPage(req, "presentations", "id", "title", "author", "pubTime", "describe", "pic", "yetai"));
    }

    /** id, userid. {"Code":0,"Data":{...,"allfile"}}; allfile is "" unless the reader may have the file. */
    static Reply ebookDetail(Request req) {
        JsonObject book = Lists.find(list(req, "ebooks"), "id", req.param("id"));
        if (book == null) {
            return Reply.error(1, "电子书不存在");
        }
        JsonObject d = Lists.pick(book, "id", "name", "pic", "addtime", "wordNum", "describe", "chapter", "tag");
        boolean open = AccountRoutes.isMember(user(req)) || (book.has("free") && book.get("free").getAsBoolean());
        d.addProperty("allfile", open ? Lists.text(book, "file") : "");
        JsonObject o = Reply.envelope(0, "");
        o.add("Data", d);
        return Reply.json(o);
    }

    /** id. The other e-books. */
    static Reply ebookRecommend(Request req) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list(req, "ebooks")) {
            JsonObject b = e.getAsJsonObject();
            if (!Lists.text(b, "id").equals(req.param("id"))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", Lists.number(b, "id", 0));
                o.addProperty("title", Lists.text(b, "name"));
                o.addProperty("author", Lists.text(b, "tag"));
                o.addProperty("pubTime", Lists.text(b, "addtime"));
                o.addProperty("pic", Lists.text(b, "pic"));
                out.add(o);
            }
        }
        return Reply.data(out);
    }

    /** pageno, keystr (part of the title). */
    static Reply productList(Request req) {
        String key = req.param("keystr");
        JsonArray matching = new JsonArray();
        for (JsonElement e : list(req, "products")) {
            JsonObject p = e.getAsJsonObject();
            if (key.isEmpty() || Lists.text(p, "title").contains(key)) {
                matching.add(Lists.pick(p, "id", "cover", "title", "price", "price1"));
            }
        }
        return Reply.data(Lists.page(matching, req.intParam("pageno", 1) - 1, PAGE));
    }

    /** id. {"Code":0,"Data":{product}} */
    static Reply productDetail(Request req) {
        JsonObject p = Lists.find(list(req, "products"), "id", req.param("id"));
        if (p == null) {
            return Reply.error(1, "商品不存在");
        }
        JsonObject o = Reply.envelope(0, "");
        o.add("Data", Lists.pick(p, "id", "cover", "title", "price", "price1", "desp", "tags"));
        return Reply.json(o);
    }

    /** The user's cart; its size is the notice count3 (the app's cart badge). */
    static JsonArray cart(Request req, String userid) {
        JsonObject carts = vip(req).getAsJsonObject("carts");
        if (!carts.has(userid)) {
            carts.add(userid, new JsonArray());
        }
        return carts.getAsJsonArray(userid);
    }

    /** userid, pid, pnum, opt (0 add pnum, -1 remove the item, else set pnum). {"Code":1} on success. */
    static Reply cartOpt(Request req) {
        JsonObject user = user(req);
        if (user == null) {
            return Reply.error(0, "请先登录");
        }
        if (Lists.find(list(req, "products"), "id", req.param("pid")) == null) {
            return Reply.error(0, "商品不存在");
        }
        JsonArray cart = cart(req, Lists.text(user, "userid"));
        JsonObject item = Lists.find(cart, "pid", req.param("pid"));
        int opt = req.intParam("opt", 0);
        int pnum = req.intParam("pnum", 1);
        if (opt == -1) {
            if (item != null) {
                cart.remove(item);
            }
        } else if (item == null) {
            item = new JsonObject();
            item.addProperty("pid", req.intParam("pid", 0));
            item.addProperty("pnum", Math.max(1, pnum));
            cart.add(item);
        } else {
            item.addProperty("pnum", opt == 0 ? Lists.number(item, "pnum", 0) + pnum : Math.max(1, pnum));
        }
        return Reply.error(1, "操作成功");
    }

    /** userid, pids "3,7". */
    static Reply cartDelMore(Request req) {
        JsonObject user = user(req);
        if (user == null) {
            return Reply.error(0, "请先登录");
        }
        JsonArray cart = cart(req, Lists.text(user, "userid"));
        for (String pid : req.param("pids").split(",")) {
            JsonObject item = Lists.find(cart, "pid", pid.trim());
            if (item != null) {
                cart.remove(item);
            }
        }
        return Reply.error(1, "删除成功");
    }

    /** userid. {"Code":0,"Data":[{pid, pnum, title, price, cover, pstatus}]} */
    static Reply cartList(Request req) {
        JsonObject user = user(req);
        if (user == null) {
            return Reply.error(1, "请先登录");
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : cart(req, Lists.text(user, "userid"))) {
            JsonObject item = e.getAsJsonObject();
            JsonObject p = Lists.find(list(req, "products"), "id", Lists.text(item, "pid"));
            JsonObject o = Lists.pick(item, "pid", "pnum");
            o.addProperty("title", Lists.text(p, "title"));
            o.addProperty("price", Lists.number(p, "price", 0));
            o.addProperty("cover", Lists.text(p, "cover"));
            o.addProperty("pstatus", Lists.number(p, "status", 1));
            out.add(o);
        }
        return Reply.data(out);
    }

    private static JsonArray addressesOf(Request req, String userid) {
        return Lists.where(list(req, "addresses"), "userid", userid);
    }

    private static void setDefault(Request req, String userid, JsonObject address) {
        for (JsonElement e : addressesOf(req, userid)) {
            e.getAsJsonObject().addProperty("isdefault", e == address ? 1 : 0);
        }
    }

    /** userid. {"Code":0,"Data":[{id, name, phone, address, isdefault}]} */
    static Reply addressList(Request req) {
        JsonArray out = new JsonArray();
        for (JsonElement e : addressesOf(req, req.param("userid"))) {
            out.add(Lists.pick(e.getAsJsonObject(), "id", "name", "phone", "address", "isdefault"));
        }
        return Reply.data(out);
    }

    /** name, phone, address, zipcode, isdefault (1/0), id (0 adds), userid. {"Code":1} on success. */
    static Reply addressSave(Request req) {
        String userid = req.param("userid");
        if (AccountRoutes.findUser(req, userid) == null) {
            return Reply.error(0, "请先登录");
        }
        if (req.param("name").isEmpty() || req.param("phone").isEmpty() || req.param("address").isEmpty()) {
            return Reply.error(0, "请填写完整的收货信息");
        }
        JsonObject a;
        if (req.intParam("id", 0) == 0) {
            a = new JsonObject();
            a.addProperty("id", nextId(req));
            a.addProperty("userid", userid);
            list(req, "addresses").add(a);
        } else {
            a = Lists.find(addressesOf(req, userid), "id", req.param("id"));
            if (a == null) {
                return Reply.error(0, "地址不存在");
            }
        }
        a.addProperty("name", req.param("name"));
        a.addProperty("phone", req.param("phone"));
        a.addProperty("address", req.param("address"));
        a.addProperty("zipcode", req.param("zipcode"));
        if (req.intParam("isdefault", 0) == 1 || addressesOf(req, userid).size() == 1) {
            setDefault(req, userid, a);
        } else {
            a.addProperty("isdefault", 0);
        }
        return Reply.error(1, "保存成功");
    }

    /** id, userid, type (1 make default, 2 delete). {"Code":1} on success. */
    static Reply addressDelDefault(Request req) {
        String userid = req.param("userid");
        JsonObject a = Lists.find(addressesOf(req, userid), "id", req.param("id"));
        if (a == null) {
            return Reply.error(0, "地址不存在");
        }
        if (req.param("type").equals("2")) {
            list(req, "addresses").remove(a);
            return Reply.error(1, "删除成功");
        }
        setDefault(req, userid, a);
        return Reply.error(1, "设置成功");
    }

    /** "pid:num|pid:num" as [{pid, num}], or null when a product is unknown or a count below 1. */
    private static JsonArray parseItems(Request req, String idcountstr) {
        JsonArray items = new JsonArray();
        for (String part : idcountstr.split("\\|")) {
            String[] pn = part.split(":");
            if (pn.length != 2 || Lists.find(list(req, "products"), "id", pn[0].trim()) == null) {
                return null;
            }
            try {
                int num = Integer.parseInt(pn[1].trim());
                if (num < 1) {
                    return null;
                }
                JsonObject item = new JsonObject();
                item.addProperty("pid", Integer.parseInt(pn[0].trim()));
                item.addProperty("num", num);
                items.add(item);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return items;
    }

    /** userid, idcountstr. {"Code":0,"Data":[{id, title, price, num, cover, status}]} */
    static Reply preCreate(Request req) {
        if (user(req) == null) {
            return Reply.error(1, "请先登录");
        }
        JsonArray items = parseItems(req, req.param("idcountstr"));
        if (items == null) {
            return Reply.error(1, "商品信息有误");
        }
        JsonObject o = Reply.envelope(0, "");
        JsonArray data = new JsonArray();
        for (JsonElement e : items) {
            JsonObject p = Lists.find(list(req, "products"), "id", Lists.text(e.getAsJsonObject(), "pid"));
            JsonObject d = Lists.pick(p, "id", "title", "price", "cover", "status");
            d.addProperty("num", Lists.number(e.getAsJsonObject(), "num", 1));
            data.add(d);
        }
        o.add("Data", data);
        return Reply.json(o);
    }

    private static JsonObject newOrder(Request req, String userid, String kind, int fee) {
        JsonObject order = new JsonObject();
        int id = nextId(req);
        order.addProperty("id", id);
        order.addProperty("tradeno", "T" + System.currentTimeMillis() + id);
        order.addProperty("userid", userid);
        order.addProperty("kind", kind);
        order.addProperty("fee", fee);
        order.addProperty("status", 0);
        order.addProperty("createtime", now());
        order.addProperty("createdMs", System.currentTimeMillis());
        order.addProperty("paytime", "");
        order.addProperty("invoice", "");
        list(req, "orders").add(order);
        return order;
    }

    /** userid, addressid, invoice, note, idcountstr. {"Code":1,"Msg":tradeNo}; the bought items leave the cart. */
    static Reply orderCreate(Request req) {
        JsonObject user = user(req);
        if (user == null) {
            return Reply.error(0, "请先登录");
        }
        String userid = Lists.text(user, "userid");
        if (Lists.find(addressesOf(req, userid), "id", req.param("addressid")) == null) {
            return Reply.error(0, "请选择收货地址");
        }
        JsonArray items = parseItems(req, req.param("idcountstr"));
        if (items == null) {
            return Reply.error(0, "商品信息有误");
        }
        int fee = 0;
        JsonArray cart = cart(req, userid);
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject();
            JsonObject p = Lists.find(list(req, "products"), "id", Lists.text(item, "pid"));
            fee += Lists.number(p, "price", 0) * Lists.number(item, "num", 1);
            JsonObject inCart = Lists.find(cart, "pid", Lists.text(item, "pid"));
            if (inCart != null) {
                cart.remove(inCart);
            }
        }
        JsonObject order = newOrder(req, userid, "product", fee);
        order.add("items", items);
        order.addProperty("addressid", req.intParam("addressid", 0));
        order.addProperty("invoice", req.param("invoice"));
        order.addProperty("note", req.param("note"));
        return Reply.error(1, Lists.text(order, "tradeno"));
    }

    /** userid, stype, sid (what the membership was bought from). {"Code":1,"Msg":tradeNo} */
    static Reply vipCreate(Request req) {
        JsonObject user = user(req);
        if (user == null) {
            return Reply.error(0, "请先登录");
        }
        JsonObject order = newOrder(req, Lists.text(user, "userid"), "vip", VIP_FEE);
        order.addProperty("stype", req.param("stype"));
        order.addProperty("sid", req.param("sid"));
        order.add("items", new JsonArray());
        return Reply.error(1, Lists.text(order, "tradeno"));
    }

    private static JsonObject findOrder(Request req) {
        JsonObject order = Lists.find(list(req, "orders"), "tradeno", req.param("tradeno"));
        return order != null && Lists.text(order, "userid").equals(req.param("userid")) ? order : null;
    }

    /** Seconds left to pay an unpaid order. */
    private static int secondsLeft(JsonObject order) {
        if (!order.has("createdMs")) {
            return PAY_SECONDS;
        }
        long passed = (System.currentTimeMillis() - order.get("createdMs").getAsLong()) / 1000;
        return (int) Math.max(0, PAY_SECONDS - passed);
    }

    private static JsonArray productList(Request req, JsonObject order, boolean full) {
        JsonArray out = new JsonArray();
        if (Lists.text(order, "kind").equals("vip")) {
            JsonObject o = new JsonObject();
            o.addProperty("title", "个人VIP专享会员(一年)");
            o.addProperty("cover", "");
            if (full) {
                o.addProperty("num", 1);
                o.addProperty("price", Lists.number(order, "fee", 0));
            }
            out.add(o);
            return out;
        }
        for (JsonElement e : order.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject p = Lists.find(list(req, "products"), "id", Lists.text(item, "pid"));
            JsonObject o = Lists.pick(p, "title", "cover");
            if (full) {
                o.addProperty("num", Lists.number(item, "num", 1));
                o.addProperty("price", Lists.number(p, "price", 0));
            }
            out.add(o);
        }
        return out;
    }

    private static int count(JsonObject order) {
        int n = 0;
        for (JsonElement e : order.getAsJsonArray("items")) {
            n += Lists.number(e.getAsJsonObject(), "num", 1);
        }
        return Math.max(n, 1);
    }

    /** userid, tradeno. {"Code":0,"Data":{name, phone, address, productList, tnum, fee, createtime, status, time, paytime}} */
    static Reply orderDetail(Request req) {
        JsonObject order = findOrder(req);
        if (order == null) {
            return Reply.error(1, "订单不存在");
        }
        JsonObject d = new JsonObject();
        JsonObject a = Lists.find(list(req, "addresses"), "id", Lists.text(order, "addressid"));
        d.addProperty("name", a == null ? "" : Lists.text(a, "name"));
        d.addProperty("phone", a == null ? "" : Lists.text(a, "phone"));
        d.addProperty("address", a == null ? "" : Lists.text(a, "address"));
        d.add("productList", productList(req, order, true));
        d.addProperty("tnum", String.valueOf(count(order)));
        d.addProperty("fee", Lists.number(order, "fee", 0));
        d.addProperty("createtime", Lists.text(order, "createtime"));
        d.addProperty("status", Lists.number(order, "status", 0));
        d.addProperty("time", String.valueOf(secondsLeft(order)));
        d.addProperty("paytime", Lists.text(order, "paytime"));
        JsonObject o = Reply.envelope(0, "");
        o.add("Data", d);
        return Reply.json(o);
    }

    /** userid, type (100 all, 0 unpaid, 1 paid, 3 shipped, 1000 paid without invoice), pageno. */
    static Reply orderList(Request req) {
        int type = req.intParam("type", 100);
        JsonArray matching = new JsonArray();
        JsonArray orders = list(req, "orders");
        for (int i = orders.size() - 1; i >= 0; i--) {
            JsonObject order = orders.get(i).getAsJsonObject();
            int status = Lists.number(order, "status", 0);
            boolean take = type == 100 || (type == 1000
                    ? status != 0 && status != 2 && Lists.text(order, "invoice").isEmpty()
                    : status == type);
            if (take && Lists.text(order, "userid").equals(req.param("userid"))) {
                JsonObject o = Lists.pick(order, "id", "tradeno", "createtime", "fee", "status");
                o.addProperty("tnum", String.valueOf(count(order)));
                o.add("productList", productList(req, order, false));
                o.addProperty("productinfo", Lists.text(productList(req, order, false).get(0).getAsJsonObject(), "title"));
                o.addProperty("time", secondsLeft(order));
                matching.add(o);
            }
        }
        return Reply.data(Lists.page(matching, req.intParam("pageno", 1) - 1, PAGE));
    }

    /** userid. {"Code":0,"EntityObject":{count2 unpaid, count3 paid awaiting shipment}} */
    static Reply orderCount(Request req) {
        int unpaid = 0;
        int toShip = 0;
        for (JsonElement e : list(req, "orders")) {
            JsonObject order = e.getAsJsonObject();
            if (Lists.text(order, "userid").equals(req.param("userid"))) {
                int status = Lists.number(order, "status", 0);
                unpaid += status == 0 ? 1 : 0;
                toShip += status == 1 ? 1 : 0;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("count2", unpaid);
        o.addProperty("count3", toShip);
        return Reply.entity("", o);
    }

    private static JsonObject unpaidOrder(Request req) {
        JsonObject order = findOrder(req);
        return order != null && Lists.number(order, "status", 0) == 0 ? order : null;
    }

    /** userid, tradeno: an unpaid order becomes cancelled. {"Code":1} */
    static Reply orderCancel(Request req) {
        JsonObject order = unpaidOrder(req);
        if (order == null) {
            return Reply.error(0, "订单不能取消");
        }
        order.addProperty("status", 2);
        return Reply.error(1, "取消成功");
    }

    /** userid, tradeno, addressid (one of the user's). {"Code":1} */
    static Reply changeAddress(Request req) {
        JsonObject order = unpaidOrder(req);
        if (order == null) {
            return Reply.error(0, "订单不能修改");
        }
        if (Lists.find(addressesOf(req, req.param("userid")), "id", req.param("addressid")) == null) {
            return Reply.error(0, "地址不存在");
        }
        order.addProperty("addressid", req.intParam("addressid", 0));
        return Reply.error(1, "修改成功");
    }

    /** userid, invoice "title:taxno:email", orderids "5,8" (the user's paid orders). {"Code":1} */
    static Reply setInvoice(Request req) {
        String[] parts = req.param("invoice").split(":", -1);
        if (parts.length != 3 || parts[0].isEmpty() || parts[2].isEmpty()) {
            return Reply.error(0, "请填写完整的发票信息");
        }
        JsonArray chosen = new JsonArray();
        for (String id : req.param("orderids").split(",")) {
            JsonObject order = Lists.find(list(req, "orders"), "id", id.trim());
            if (order == null || !Lists.text(order, "userid").equals(req.param("userid"))
                    || Lists.number(order, "status", 0) == 0 || Lists.number(order, "status", 0) == 2) {
                return Reply.error(0, "订单不能开票");
            }
            chosen.add(order);
        }
        for (JsonElement e : chosen) {
            e.getAsJsonObject().addProperty("invoice", req.param("invoice"));
        }
        return Reply.error(1, "开票成功");
    }

    /** userid, tradeno of an unpaid order. {"Code":1,"EntityObject":{prepayId, nonceStr, timeStamp, paySign}} */
    static Reply wxPay(Request req) {
        JsonObject order = unpaidOrder(req);
        if (order == null) {
            return Reply.error(0, "订单不能支付");
        }
        JsonObject o = Reply.envelope(1, "");
        JsonObject pay = new JsonObject();
        pay.addProperty("prepayId", "wx" + Lists.text(order, "tradeno"));
        pay.addProperty("nonceStr", Integer.toHexString(Lists.text(order, "tradeno").hashCode()));
        pay.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
        // In this stub, prepayId is made from the trade number and paySign is always empty. WeChat
        // Pay gives out prepay ids from its own order call, and its SDK needs a signed request, so
        // these fields only mimic the shape of a real prepay reply.
        pay.addProperty("paySign", "");
        o.add("EntityObject", pay);
        return Reply.json(o);
    }

    /** userid, tradeno of an unpaid order. {"Code":1,"Msg":order string for the Alipay SDK} */
    static Reply aliPay(Request req) {
        JsonObject order = unpaidOrder(req);
        if (order == null) {
            return Reply.error(0, "订单不能支付");
        }
        // In this stub, the order string has only the trade number and the amount in yuan, for
        // example a fee of 19900 gives 199.00. It carries no app id and no sign field, which an
        // Alipay SDK order string has to include.
        return Reply.error(1, "out_trade_no=" + Lists.text(order, "tradeno") + "&total_amount="
                + String.format(Locale.ROOT, "%.2f", Lists.number(order, "fee", 0) / 100.0));
    }

    static Reply allYetai(Request req) {
        return Reply.data(list(req, "yetai").deepCopy());
    }

    /** yetai (id). */
    static Reply companiesByYetai(Request req) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list(req, "companies")) {
            if (Lists.text(e.getAsJsonObject(), "yetai").equals(req.param("yetai"))) {
                out.add(Lists.pick(e.getAsJsonObject(), "id", "a_name", "logo"));
            }
        }
        return Reply.data(out);
    }

    /** id. {"Code":0,"Data":{a_name, set_Date, head_ads, stores, staffs, yetai (its id), logo}} */
    static Reply companyById(Request req) {
        JsonObject c = Lists.find(list(req, "companies"), "id", req.param("id"));
        if (c == null) {
            return Reply.error(1, "企业不存在");
        }
        JsonObject d = Lists.pick(c, "a_name", "set_Date", "head_ads", "stores", "staffs", "logo", "yetai");
        JsonObject o = Reply.envelope(0, "");
        o.add("Data", d);
        return Reply.json(o);
    }

    /** companyid, classid (1..13). */
    static Reply companyInfo(Request req) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list(req, "companyInfo")) {
            JsonObject i = e.getAsJsonObject();
            if (Lists.text(i, "companyid").equals(req.param("companyid"))
                    && Lists.text(i, "classid").equals(req.param("classid"))) {
                out.add(Lists.pick(i, "content", "from", "fdate", "tag", "addtime"));
            }
        }
        return Reply.data(out);
    }

    /**
     * qrcode (device id), userid. Code 0: the account was last logged in on another device; Code 1: this
     * device holds the login (a first check records it).
     */
    static Reply checkLoginStatus(Request req) {
        JsonObject devices = vip(req).getAsJsonObject("devices");
        String userid = req.param("userid");
        String device = devices.has(userid) ? devices.get(userid).getAsString() : "";
        if (!device.isEmpty() && !device.equals(req.param("qrcode"))) {
            return Reply.error(0, "当前账号在其他设备上登录");
        }
        devices.addProperty(userid, req.param("qrcode"));
        return Reply.error(1, "");
    }

    /** userid. Code 1 with the bound mobile as Msg; Code 0: none. */
    static Reply isBindMobile(Request req) {
        JsonObject user = user(req);
        if (user == null) {
            return Reply.error(2, "用户不存在");
        }
        return Lists.text(user, "mobile").isEmpty() ? Reply.error(0, "未绑定手机号") : Reply.error(1, Lists.text(user, "mobile"));
    }

    /** phone (11 digits, not another user's). {"Code":0,"Msg":"验证码已发送"}; the code is kept for the bind. */
    static Reply sendBindSms(Request req) {
        String phone = req.param("phone");
        if (!phone.matches("1\\d{10}")) {
            return Reply.error(1, "手机号格式不正确");
        }
        if (Lists.find(req.area("account").getAsJsonArray("users"), "mobile", phone) != null) {
            return Reply.error(1, "该手机号已绑定其他账号");
        }
        // In this stub, the six-digit code (100000 to 999999) is only stored under "smsCodes" and
        // no text message goes out, even though the reply says it was sent. A later bindMobile
        // call must pass this stored value.
        String code = String.valueOf(100000 + (Math.abs((phone + System.nanoTime()).hashCode()) % 900000));
        vip(req).getAsJsonObject("smsCodes").addProperty(phone, code);
        return Reply.ok("验证码已发送");
    }

    /** userid, phone, code (the one sent to phone). {"Code":0} and the user's mobile is phone. */
    static Reply bindMobile(Request req) {
        JsonObject user = user(req);
        if (user == null) {
            return Reply.error(1, "用户不存在");
        }
        JsonObject codes = vip(req).getAsJsonObject("smsCodes");
        String phone = req.param("phone");
        JsonElement sent = codes.get(phone);
        if (sent == null || !sent.getAsString().equals(req.param("code"))) {
            return Reply.error(1, "验证码错误");
        }
        codes.remove(phone);
        user.addProperty("mobile", phone);
        return Reply.ok("绑定成功");
    }
}
