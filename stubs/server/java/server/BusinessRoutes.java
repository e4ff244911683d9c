// Replacement of the app's server: the routes of the app's business area (brands, market projects,
// service providers, goods and companies, enterprise membership, cases). Data: area "business".
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Area "business":
 * "brands" [{Id, ComSign, ComName, Province, byt, syt, Mianji (area range index), AreaValue, visit,
 * ModTime, ... PinPaiDetailBean.Data fields}]; "brandDepts" {brand id: [{LinkMan, Mobile}]};
 * "projects" [{id, spname, province, city, byt, syt, openstate, typeid, visit, updatetime, ...
 * MarketDetailBean.Data fields}]; "projectDepts" {project id: {Name, UserId}};
 * "services" [{id, name, industry, viewnum, addtime, ... ServiceDetailBean.Data fields}];
 * "goods" [{id, name, price, img, companyID, ...}];
 * "companies" [{id, name, logo, ...}] (the goods makers); the companies by business type are the vip area's;
 * "cases" [{id, title, yetai (name), yetaiId, addtime, content,
 * downfiles}]; "members" [userid...] - enterprise members, who may see contacts (none seeded);
 * "applications" [] - membership applications received; "rewards" [] - tip orders (never paid); "comments" [{id, type, contentId, userid,
 * name, face, content, time, up, replyNum, replyId, replyList}] - the comments of every screen
 * of the directory (api/bizportal L_ReplyList type 93 goods, 94 brand, 95 market, 96 service);
 * "commentLikes" {comment/user: true}.
 */
public class BusinessRoutes implements Router.Group {

    @Override
    public void register(Router router) {
        router.on(BusinessRoutes::brandList, "/api/catalog/L_PinPaiList");
        router.on(BusinessRoutes::brandDetail, "/api/bizportal/L_PinPaiDetail");
        router.on(BusinessRoutes::brandDepts, "/api/portal/L_PinPaiDeptList");
        router.on(BusinessRoutes::projectList, "/api/portal/L_ProjectList", "/api/retailhub/L_ProjectList");
        router.on(BusinessRoutes::projectDetail, "/api/bizportal/L_ProjectDetail");
        router.on(BusinessRoutes::projectDept, "/api/shop/L_ProjectDept");
        router.on(BusinessRoutes::serviceList, "/api/retail/L_ServerList");
        router.on(BusinessRoutes::serviceDetail, "/api/bizportal/L_ServerDetail");
        router.on(BusinessRoutes::goodsDetail, "/api/bizportal/L_CnmaDetail");
        router.on(BusinessRoutes::company, "/api/retailhub/L_CnmaCom");
        router.on(BusinessRoutes::companyGoods, "/api/retailhub/L_CnmaComPro");
        router.on(BusinessRoutes::apply, "/api/portal/L_SouPu_Userapply");
        router.on(BusinessRoutes::caseList, "/api/cases/S_CaseList");
        router.on(BusinessRoutes::caseDetail, "/api/beldevo/S_CaseDetail");
        router.on(BusinessRoutes::reward, "/api/shop/WXReward", "/api/sample/WXReward",
                "/api/demostore/WXReward");
        // "/api/portal/" WXReward and UpComment are answered by LegacyRoutes, the house paths by MineRoutes;
        // ContentRoutes hands the bizportal comments of this area's types to replyList, commentAdd and commentDel.
        router.on(BusinessRoutes::upComment, "/api/shop/UpComment",
                "/api/Sample/UpComment", "/api/demostore/UpComment");
    }

    private static JsonObject area(Request req) {
        return req.area("business");
    }

    private static JsonArray list(Request req, String key) {
        return area(req).getAsJsonArray(key);
    }

    /** The items for which every given field filter holds; a filter with an empty value is off. */
    private static List<JsonObject> filter(JsonArray items, Request req, String[] params, String[] fields) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : items) {
            JsonObject o = e.getAsJsonObject();
            boolean keep = true;
            for (int i = 0; i < params.length && keep; i++) {
                String value = req.param(params[i]);
                if (!value.isEmpty() && !value.equals("0")) {
                    keep = value.equals(Lists.text(o, fields[i]));
                }
            }
            if (keep) {
                out.add(o);
            }
        }
        return out;
    }

    /** Items whose text in one of the fields contains the "keywords" parameter (all when empty). */
    private static List<JsonObject> keyword(List<JsonObject> items, String keyword, String... fields) {
        if (keyword.isEmpty()) {
            return items;
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : items) {
            for (String f : fields) {
                if (Lists.text(o, f).contains(keyword)) {
                    out.add(o);
                    break;
                }
            }
        }
        return out;
    }

    /** Page pageNo (from 1) of pageSize items. */
    private static JsonArray page(List<JsonObject> items, Request req, int defaultSize) {
        JsonArray all = new JsonArray();
        for (JsonObject o : items) {
            all.add(o);
        }
        return Lists.page(all, req.intParam("pageNo", 1) - 1, req.intParam("pageSize", defaultSize));
    }

    /** order 1: most visited first (field visitField); otherwise newest first (timeField). */
    private static void sort(List<JsonObject> items, int order, String visitField, String timeField) {
        if (order == 1) {
            items.sort(Comparator.comparingInt((JsonObject o) -> Lists.number(o, visitField, 0)).reversed());
        } else {
            items.sort(Comparator.comparing((JsonObject o) -> Lists.text(o, timeField)).reversed());
        }
    }

    private static JsonObject byId(Request req, String key, String idField, String id) {
        return Lists.find(list(req, key), idField, id);
    }

    private static Reply detail(JsonObject item) {
        if (item == null) {
            return Reply.error(-1, "内容不存在");
        }
        JsonObject o = Reply.envelope(0, "");
        o.add("Data", item);
        o.add("Data1", new JsonArray());
        o.add("Data2", new JsonArray());
        return Reply.json(o);
    }

    private static boolean isMember(Request req, String userid) {
        for (JsonElement e : list(req, "members")) {
            if (e.getAsString().equals(userid)) {
                return true;
            }
        }
        return false;
    }

    /** A contact request: login required (Code 1), and enterprise membership (Code -2). */
    private static String contactRefusal(Request req) {
        String userid = req.param("userid");
        if (AccountRoutes.findUser(req, userid) == null) {
            return "请先登录";
        }
        return isMember(req, userid) ? null : "您还不是企业会员";
    }

    /** pageNo, pageSize, orderbytype, keywords, Province, byt, syt, Mianji, Arealow, areaM. */
    static Reply brandList(Request req) {
        List<JsonObject> items = filter(list(req, "brands"), req,
                new String[] {"Province", "byt", "syt", "Mianji"}, new String[] {"Province", "byt", "syt", "Mianji"});
        items = keyword(items, req.param("keywords"), "ComSign", "ComName", "OperatingNames");
        int low = req.intParam("Arealow", 0);
        int high = req.intParam("areaM", 0);
        if (low != 0 || high != 0) {
            List<JsonObject> inRange = new ArrayList<>();
            for (JsonObject o : items) {
                int value = Lists.number(o, "AreaValue", 0);
                if (value >= low && (high == 0 || value <= high)) {
                    inRange.add(o);
                }
            }
            items = inRange;
        }
        sort(items, req.intParam("orderbytype", 0), "visit", "ModTime");
        return Reply.data(page(items, req, 15));
    }

    /** id, userid. {Code, Msg, Data:{brand}, Data1:[], Data2:[]} */
    static Reply brandDetail(Request req) {
        JsonObject brand = byId(req, "brands", "Id", req.param("id"));
        if (brand != null) {
            brand.addProperty("visit", Lists.number(brand, "visit", 0) + 1);
        }
        MineRoutes.visited(req, 94, brand, "Id", "ComName", null);
        return detail(brand);
    }

    /** userid, pid. {Code:0, Data:[{LinkMan, Mobile}]}; -2 for one who is not a member. */
    static Reply brandDepts(Request req) {
        String refusal = contactRefusal(req);
        if (refusal != null) {
            return Reply.error(isMember(req, req.param("userid")) ? 1 : -2, refusal);
        }
        JsonElement depts = area(req).getAsJsonObject("brandDepts").get(req.param("pid"));
        return Reply.data(depts == null ? new JsonArray() : depts.getAsJsonArray());
    }

    /** pageNo, pageSize, orderbytype, keywords, Province, city, byt, syt, openstate, typeid. */
    static Reply projectList(Request req) {
        List<JsonObject> items = filter(list(req, "projects"), req,
                new String[] {"Province", "city", "byt", "syt", "openstate", "typeid"},
                new String[] {"province", "city", "byt", "syt", "openstate", "typeid"});
        items = keyword(items, req.param("keywords"), "spname", "city", "province");
        sort(items, req.intParam("orderbytype", 0), "visit", "updatetime");
        return Reply.data(page(items, req, 15));
    }

    static Reply projectDetail(Request req) {
        JsonObject project = byId(req, "projects", "id", req.param("id"));
        if (project != null) {
            project.addProperty("visit", Lists.number(project, "visit", 0) + 1);
        }
        MineRoutes.visited(req, 95, project, "id", "spname", "picurl");
        return detail(project);
    }

    /** userid, id. {Code:0, Data:{Name, UserId (the phone)}}; -2 for one who is not a member. */
    static Reply projectDept(Request req) {
        String refusal = contactRefusal(req);
        if (refusal != null) {
            return Reply.error(isMember(req, req.param("userid")) ? 1 : -2, refusal);
        }
        JsonElement dept = area(req).getAsJsonObject("projectDepts").get(req.param("id"));
        if (dept == null) {
            return Reply.error(1, "暂无联系人");
        }
        JsonObject o = Reply.envelope(0, "");
        o.add("Data", dept);
        return Reply.json(o);
    }

    /** pageNo, pageSize, orderby (1 most viewed, else newest), keywords, Industry. */
    static Reply serviceList(Request req) {
        List<JsonObject> items = filter(list(req, "services"), req, new String[] {"Industry"}, new String[] {"industry"});
        items = keyword(items, req.param("keywords"), "name", "shortName");
        sort(items, req.intParam("orderby", 0), "viewnum", "addtime");
        return Reply.data(page(items, req, 15));
    }

    static Reply serviceDetail(Request req) {
        JsonObject service = byId(req, "services", "id", req.param("id"));
        MineRoutes.visited(req, 96, service, "id", "shortName", "coverpic");
        return detail(service);
    }

    static Reply goodsDetail(Request req) {
        JsonObject goods = byId(req, "goods", "id", req.param("id"));
        MineRoutes.visited(req, 93, goods, "id", "name", "img");
        return detail(goods);
    }

    /** id: the company of CompanyDetailActivity. */
    static Reply company(Request req) {
        return detail(byId(req, "companies", "id", req.param("id")));
    }

    /** CompanyID, pageNo, pageSize: that company's goods. */
    static Reply companyGoods(Request req) {
        List<JsonObject> items = filter(list(req, "goods"), req, new String[] {"CompanyID"}, new String[] {"companyID"});
        if (req.param("CompanyID").isEmpty()) {
            items.clear();
        }
        return Reply.data(page(items, req, 15));
    }

    /** comname, duty, name, contact, type. The application is kept; it makes no one a member. */
    static Reply apply(Request req) {
        if (req.param("comname").isEmpty() || req.param("name").isEmpty() || req.param("contact").isEmpty()) {
            return Reply.error(1, "请填写完整信息");
        }
        JsonObject application = new JsonObject();
        for (String key : new String[] {"comname", "duty", "name", "contact", "type"}) {
            application.addProperty(key, req.param(key));
        }
        list(req, "applications").add(application);
        return Reply.ok("提交成功");
    }

    /** pageNo, pageSize, yetai (type id), topic (a word of the title). */
    static Reply caseList(Request req) {
        List<JsonObject> items = filter(list(req, "cases"), req, new String[] {"yetai"}, new String[] {"yetaiId"});
        items = keyword(items, req.param("topic"), "title");
        JsonArray out = new JsonArray();
        for (JsonObject o : items) {
            out.add(Lists.pick(o, "id", "title", "yetai", "addtime"));
        }
        return Reply.data(Lists.page(out, req.intParam("pageNo", 1) - 1, req.intParam("pageSize", 15)));
    }

    static Reply caseDetail(Request req) {
        JsonObject item = byId(req, "cases", "id", req.param("id"));
        if (item == null) {
            return Reply.error(1, "案例不存在");
        }
        return Reply.entity("", Lists.pick(item, "yetai", "addtime", "title", "content", "downfiles"));
    }

    /** totalfee, objectId, drawee ...: a WeChat prepay order for a tip; nothing here pays it. */
    static Reply reward(Request req) {
        JsonArray rewards = list(req, "rewards");
        String prepayId = "wx-prepay-" + (rewards.size() + 1);
        JsonObject order = new JsonObject();
        order.addProperty("prepayid", prepayId);
        order.addProperty("objectId", req.param("objectId"));
        order.addProperty("totalfee", req.param("totalfee"));
        order.addProperty("drawee", req.param("drawee"));
        order.addProperty("paid", false);
        rewards.add(order);
        JsonObject pay = new JsonObject();
        pay.addProperty("appid", "wx-local");
        pay.addProperty("partnerid", "local");
        pay.addProperty("prepayid", prepayId);
        pay.addProperty("package", "Sign=WXPay");
        pay.addProperty("noncestr", "n" + rewards.size());
        pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        pay.addProperty("sign", "unsigned");
        return Reply.entity("", pay);
    }

    /** userid, id (a comment): a like of the comment, which raises its count; counted once a user. */
    static Reply upComment(Request req) {
        JsonObject likes = area(req).getAsJsonObject("commentLikes");
        String key = req.param("id") + "/" + req.param("userid");
        if (likes.has(key)) {
            return Reply.error(1, "已点赞");
        }
        likes.addProperty(key, true);
        JsonObject comment = Lists.find(list(req, "comments"), "id", req.param("id"));
        if (comment != null) {
            comment.addProperty("up", String.valueOf(Lists.number(comment, "up", 0) + 1));
        }
        return Reply.ok();
    }

    /** Where a content type keeps its comment count: list, id field, count field. */
    private static final String[][] COUNTS = {{"93", "goods", "id", "replyNum"}, {"94", "brands", "Id", "ReplyNum"},
            {"95", "projects", "id", "ReplyNum"}, {"96", "services", "id", "commentnum"}};

    /** Whether the comments of this content type are kept in this area. */
    static boolean ownsComments(String type) {
        for (String[] c : COUNTS) {
            if (c[0].equals(type)) {
                return true;
            }
        }
        return false;
    }

    private static void count(Request req, String type, String contentId, int delta) {
        for (String[] c : COUNTS) {
            if (c[0].equals(type)) {
                JsonObject item = byId(req, c[1], c[2], contentId);
                if (item != null) {
                    item.addProperty(c[3], Math.max(0, Lists.number(item, c[3], 0) + delta));
                }
            }
        }
    }

    /** id (the content), Type, pageNo, pageSize: its top-level comments, newest first. */
    static Reply replyList(Request req) {
        List<JsonObject> items = new ArrayList<>();
        JsonArray comments = list(req, "comments");
        for (int i = comments.size() - 1; i >= 0; i--) {
            JsonObject o = comments.get(i).getAsJsonObject();
            if (Lists.text(o, "contentId").equals(req.param("id")) && Lists.text(o, "type").equals(req.param("Type"))
                    && Lists.number(o, "replyId", 0) == 0) {
                items.add(o);
            }
        }
        return Reply.data(page(items, req, 10));
    }

    /** id (the content), type, userid, content, nickname, replyId (0 or the comment answered), ruserid, rname. */
    static Reply commentAdd(Request req) {
        JsonObject user = AccountRoutes.findUser(req, req.param("userid"));
        if (user == null) {
            return Reply.error(1, "请先登录");
        }
        if (req.param("content").isEmpty()) {
            return Reply.error(1, "评论内容为空");
        }
        JsonArray comments = list(req, "comments");
        JsonObject o = new JsonObject();
        o.addProperty("id", Lists.nextId(comments, "id", 1));
        o.addProperty("type", req.param("type"));
        o.addProperty("contentId", req.param("id"));
        o.addProperty("userid", req.param("userid"));
        o.addProperty("name", Lists.text(user, "netname"));
        o.addProperty("face", Lists.text(user, "myface"));
        o.addProperty("content", req.param("content"));
        o.addProperty("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
        o.addProperty("up", "0");
        o.addProperty("replyNum", "0");
        int replyId = req.intParam("replyId", 0);
        o.addProperty("replyId", replyId);
        o.add("replyList", new JsonArray());
        JsonObject parent = replyId == 0 ? null : Lists.find(comments, "id", String.valueOf(replyId));
        if (parent != null) {
            parent.getAsJsonArray("replyList").add(Lists.pick(o, "id", "name", "content", "time", "up", "replyNum", "userid"));
            parent.addProperty("replyNum", String.valueOf(parent.getAsJsonArray("replyList").size()));
        }
        comments.add(o);
        count(req, req.param("type"), req.param("id"), 1);
        return Reply.ok("评论成功");
    }

    /** id (a comment), userid (its writer). The app reads Code 1 as deleted. */
    static Reply commentDel(Request req) {
        JsonArray comments = list(req, "comments");
        for (int i = 0; i < comments.size(); i++) {
            JsonObject o = comments.get(i).getAsJsonObject();
            if (Lists.text(o, "id").equals(req.param("id"))) {
                if (!Lists.text(o, "userid").equals(req.param("userid"))) {
                    return Reply.error(2, "只能删除自己的评论");
                }
                comments.remove(i);
                count(req, Lists.text(o, "type"), Lists.text(o, "contentId"), -1);
                return Reply.error(1, "删除成功");
            }
        }
        return Reply.error(2, "评论不存在");
    }
}
