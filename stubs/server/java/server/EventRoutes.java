// Replacement of the app's server: the routes of the app's events area (event lists and details,
// meeting forums, signup orders, tickets, files, exhibitors); a meeting's related articles and
// videos come from the home area's search and video lists.
// Data: area "events".
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Area "events":
 * "activities" [{acid, atype 0-4, status (1 = ended), actitle, acprice, acbegindate, acenddate,
 * acplace, acpicture2, accontent, acurl, addtime, userid, seats (places left), key (related search
 * words), mid (meeting id, 0 = none), acagenda, acmanual}...];
 * "forums" [{mid, f_name, f_time, f_place, f_price}...] - the forums of a meeting;
 * "tickets" [{mid, mobile, qrcode, contact, name, company, forums [f_name...]}...] - registrations;
 * "files" [{aid, title, url}...]; "exhibitors" [{aid, name, contact, intro, position}...];
 * "signups" - the signup orders taken (never paid here), "nextOrder".
 * Paged lists take pageNo (from 1) and pageSize.
 */
public class EventRoutes implements Router.Group {

    @Override
    public void register(Router router) {
        router.on(EventRoutes::activityList, "/api/beldevo/S_ActivityList");
        router.on(EventRoutes::activityDetailV2, "/api/beldevo/S_Activitydetail");
        router.on(EventRoutes::activityDetailV1, "/api/bizportal/ActivityInfoDetail");
        router.on(EventRoutes::sign, "/api/bizportal/L_ActivitySign");
        router.on(EventRoutes::forumList, "/api/beldevo/S_MeetingForumList");
        router.on(EventRoutes::userInfo, "/api/beldevo/S_MeetingUserInfo");
        router.on(EventRoutes::fileList, "/api/beldevo/S_ActivityFileList");
        router.on(EventRoutes::exhibitorList, "/api/beldevo/S_ActivityExhibitorsList");
        // The files of "files", as the downloader fetches them.
        router.on(EventRoutes::file, "/activity/1-agenda.pdf", "/activity/1-floorplan.pdf");
    }

    private static JsonObject area(Request req) {
        return req.area("events");
    }

    private static JsonArray array(Request req, String name) {
        return area(req).getAsJsonArray(name);
    }

    private static JsonArray page(Request req, JsonArray items) {
        return Lists.page(items, req.intParam("pageNo", 1) - 1, req.intParam("pageSize", 15));
    }

    /** The rows whose field key equals value, each reduced to the named fields. */
    private static JsonArray select(JsonArray items, String key, String value, String... fields) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            if (key == null || value.equals(Lists.text(o, key))) {
                out.add(Lists.pick(o, fields));
            }
        }
        return out;
    }

    /** pageNo, pageSize, atype (absent = all types). Newest first as stored. */
    static Reply activityList(Request req) {
        String atype = req.param("atype");
        JsonArray rows = select(array(req, "activities"), atype.isEmpty() ? null : "atype", atype,
                "acid", "atype", "status", "acprice", "actitle", "acbegindate", "acenddate", "acplace",
                "acpicture2");
        return Reply.data(page(req, rows));
    }

    /** id: Data holds the one activity, or is empty. */
    static Reply activityDetailV2(Request req) {
        return Reply.data(select(array(req, "activities"), "acid", req.param("id"),
                "key", "acpicture2", "atype", "actitle", "acbegindate", "acenddate", "acplace", "accontent",
                "status", "acagenda", "mid", "acid", "acmanual", "acurl"));
    }

    /** id: Data holds the one activity, or is empty. */
    static Reply activityDetailV1(Request req) {
        return Reply.data(select(array(req, "activities"), "acid", req.param("id"),
                "acbegindate", "accontent", "acenddate", "acid", "acpicture2", "acplace", "acprice", "actitle",
                "acurl", "addtime", "status", "userid"));
    }

    /**
     * A signup order (cmtype 99): drawee (userid), objectId, signnum, totalfee (fen), company, name,
     * email, mobile; forumStr ("name|count,...") marks a meeting signup, objectId being the meeting
     * id, else objectId is the activity's acid. Refused: unknown user, unknown or ended activity,
     * too few places, a fee that is not the price. Taken: the order is kept unpaid and the reply
     * carries WeChat's prepay fields for the app to hand to WeChat.
     */
    static Reply sign(Request req) {
        if (AccountRoutes.findUser(req, req.param("drawee")) == null) {
            return Reply.error(1, "请先登录");
        }
        String objectId = req.param("objectId");
        boolean meeting = !req.param("forumStr").isEmpty();
        JsonObject activity = Lists.find(array(req, "activities"), meeting ? "mid" : "acid", objectId);
        if (activity == null || objectId.equals("0")) {
            return Reply.error(1, "活动不存在");
        }
        if (Lists.number(activity, "status", 0) == 1) {
            return Reply.error(1, "报名已截止");
        }
        int count = req.intParam("signnum", 0);
        int fee;
        if (meeting) {
            count = 0;
            fee = 0;
            for (String part : req.param("forumStr").split(",")) {
                String[] nameCount = part.split("\\|");
                String name = nameCount[0].replaceFirst("^\\d+\\.", "");
                int n = nameCount.length > 1 ? Integer.parseInt(nameCount[1].trim()) : 0;
                JsonObject forum = null;
                for (JsonElement e : array(req, "forums")) {
                    JsonObject f = e.getAsJsonObject();
                    if (Lists.text(f, "mid").equals(objectId) && Lists.text(f, "f_name").equals(name)) {
                        forum = f;
                    }
                }
                if (forum == null) {
                    return Reply.error(1, "论坛不存在：" + name);
                }
                count += n;
                fee += n * Lists.number(forum, "f_price", 0) * 100;
            }
        } else {
            fee = Math.round(Float.parseFloat(Lists.text(activity, "acprice")) * 100) * count;
        }
        if (count <= 0) {
            return Reply.error(1, "请选择报名人数");
        }
        int seats = Lists.number(activity, "seats", 0);
        if (count > seats) {
            return Reply.error(1, "名额不足，剩余" + seats + "席");
        }
        if (req.intParam("totalfee", -1) != fee) {
            return Reply.error(1, "金额有误");
        }
        int orderNo = Lists.number(area(req), "nextOrder", 1);
        area(req).addProperty("nextOrder", orderNo + 1);
        JsonObject order = new JsonObject();
        order.addProperty("orderid", "AS" + orderNo);
        for (String key : new String[]{"drawee", "drawname", "payname", "objectId", "cmtype", "signnum",
                "company", "name", "email", "mobile", "forumStr"}) {
            order.addProperty(key, req.param(key));
        }
        order.addProperty("totalfee", fee);
        order.addProperty("paid", false);
        array(req, "signups").add(order);

        // These prepay fields are fixed text made up here. WeChat's app payment needs a prepayid
        // issued by WeChat and a sign computed over the fields with the merchant's key, so WeChat
        // would not take these for a payment.
        JsonObject prepay = new JsonObject();
        prepay.addProperty("appid", "wx-local-app");
        prepay.addProperty("partnerid", "local-partner");
        prepay.addProperty("prepayid", "wx-prepay-AS" + orderNo);
        prepay.addProperty("package", "Sign=WXPay");
        prepay.addProperty("noncestr", "n" + orderNo);
        prepay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        prepay.addProperty("sign", "local-sign-" + orderNo);
        return Reply.entity("", prepay);
    }

    /** pageNo, pageSize, mid. */
    static Reply forumList(Request req) {
        return Reply.data(page(req, select(array(req, "forums"), "mid", req.param("mid"),
                "f_name", "f_time", "f_place", "f_price")));
    }

    /** mid, mobile: the registration's ticket (EntityObject) and its forums (Data). */
    static Reply userInfo(Request req) {
        for (JsonElement e : array(req, "tickets")) {
            JsonObject t = e.getAsJsonObject();
            if (Lists.text(t, "mid").equals(req.param("mid")) && Lists.text(t, "mobile").equals(req.param("mobile"))) {
                JsonArray forums = new JsonArray();
                for (JsonElement name : t.getAsJsonArray("forums")) {
                    JsonObject forum = null;
                    for (JsonElement f : array(req, "forums")) {
                        JsonObject o = f.getAsJsonObject();
                        if (Lists.text(o, "mid").equals(req.param("mid")) && Lists.text(o, "f_name").equals(name.getAsString())) {
                            forum = o;
                        }
                    }
                    if (forum != null) {
                        forums.add(Lists.pick(forum, "f_name", "f_time", "f_place"));
                    }
                }
                JsonObject reply = Reply.envelope(0, "");
                reply.add("EntityObject", Lists.pick(t, "qrcode", "contact", "name", "company"));
                reply.add("Data", forums);
                return Reply.json(reply);
            }
        }
        return Reply.error(1, "未查询到报名信息");
    }

    /** pageNo, pageSize, aid. */
    static Reply fileList(Request req) {
        return Reply.data(page(req, select(array(req, "files"), "aid", req.param("aid"), "title", "url")));
    }

    /** pageNo, pageSize, aid. */
    static Reply exhibitorList(Request req) {
        return Reply.data(page(req, select(array(req, "exhibitors"), "aid", req.param("aid"),
                "name", "contact", "intro", "position")));
    }

    /** A downloadable file; its body names it. */
    static Reply file(Request req) {
        return Reply.json(new JsonPrimitive("%PDF-1.4 " + req.path));
    }
}
