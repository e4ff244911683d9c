// Replacement of the app's server: the routes of the app's content area (articles, comments, topics,
// videos, reports and their PDF files, author pages). Data: area "content".
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Area "content":
 * "authors" [{uid, userid, netname, face, lstitle, tags}];
 * "articles" [{id, uid, title, from, time, abstracts, content, key, isVip, isOriginal, isKx, kxabstract,
 * zanNum, payCount, words}] - a VIP article (isVip 1) goes out cut to its abstract with Code = words
 * to whoever is not a member (AccountRoutes.isMember); no seeded user is one;
 * "comments" [{id, type, contentId, replyId, userid, name, face, content, time, up}] - replyId 0 is a
 * comment, otherwise the id of the comment it answers (a thread is one level deep);
 * "subjects" [{id, title, imageUrl, headdesc, keyList, articles [article ids]}];
 * "videos" [{id, columns, title, author, addtime, introduce, videourl, coverpic, hs, industry,
 * industryInt, label, viewnum, zannum}]; "videoColumns" [{cid, name}];
 * "presentations" [{id, type (0 free, 1 pre-order, 2 VIP), fee, yfee, title, coverpic, industry,
 * industryInt, label, addtime, estimatetime, length, introduce, catalog, share, trialfile, allfile,
 * preOrData (1 a resource, 资料; 0 a report), viewnum, buyers [photo urls]}] - introduce is plain text, catalog
 * HTML; allfile of a VIP report goes out empty to whoever is not a member;
 * "files" {path: title} - the PDF files served at those paths;
 * "ads" [{adpicture, adurl}]; "praises", "orders": what users did (favourites and follows: area "mine").
 * Logged-out requests (empty userid) that need a user are refused with Code 1.
 */
public class ContentRoutes implements Router.Group {

    @Override
    public void register(Router router) {
        router.on(ContentRoutes::articleDetail, "/api/bizportal/L_ArticleDetail");
        router.on(ContentRoutes::replyList, "/api/bizportal/L_ReplyList");
        router.on(ContentRoutes::commentAdd, "/api/bizportal/L_CommentAdd");
        router.on(ContentRoutes::commentDel, "/api/bizportal/L_CommentDel");
        router.on(ContentRoutes::upComment, "/api/Retail/UpComment",
                "/api/RetailHub/UpComment");
        router.on(ContentRoutes::praise, "/api/beldevo/praise");
        router.on(ContentRoutes::guanZhu, "/api/beldevo/GuanZhu", "/api/portal/GuanZhu");
        router.on(ContentRoutes::wxReward, "/api/beldevo/WXReward", "/api/bizportal/L_PreWXReward");
        router.on(ContentRoutes::checkWxPay, "/api/retailnews/L_CheckWXPay");
        router.on(ContentRoutes::adInfo, "/api/beldevo/L_AppadInfo");
        router.on(ContentRoutes::presentationDetail, "/api/bizportal/L_PresentationDetail");
        router.on(ContentRoutes::preBuyUserPhoto, "/api/bizportal/L_PreBuyUserPhoto");
        router.on(ContentRoutes::preRelevant, "/api/bizportal/L_PreRelevant");
        router.on(ContentRoutes::preViewNum, "/api/bizportal/L_PreViewNum");
        router.on(ContentRoutes::subjectDetail, "/api/bizportal/L_SubjectDetail");
        router.on(ContentRoutes::subArticleList, "/api/bizportal/L_SubArticleList");
        router.on(ContentRoutes::videoDetail, "/api/bizportal/SsVideoDetail");
        router.on(ContentRoutes::videoList, "/api/beldevo/S_VideoList");
        router.on(ContentRoutes::videoSlideList, "/api/beldevo/S_VideoList_Slide");
        router.on(ContentRoutes::columnVideoDetail, "/api/beldevo/S_VideoDetail");
        router.on(ContentRoutes::authorArticles, "/api/portal/S_ZLAuthor");
        router.on(ContentRoutes::pdfFile, "/upload/pdf/report-2001.pdf", "/upload/pdf/report-2002-trial.pdf",
                "/upload/pdf/report-2003-trial.pdf", "/upload/pdf/report-2003.pdf");
    }

    private static JsonObject area(Request req) {
        return req.area("content");
    }

    private static JsonArray list(Request req, String key) {
        return area(req).getAsJsonArray(key);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    /** The page of the app's 1-based pageNo. */
    private static JsonArray page(Request req, JsonArray items, int defaultSize) {
        return Lists.page(items, req.intParam("pageNo", 1) - 1, req.intParam("pageSize", defaultSize));
    }

    /** Comments and their answers on one item of one content type. */
    private static int commentCount(Request req, String type, String contentId) {
        int n = 0;
        for (JsonElement e : list(req, "comments")) {
            JsonObject c = e.getAsJsonObject();
            if (Lists.text(c, "type").equals(type) && Lists.text(c, "contentId").equals(contentId)) {
                n++;
            }
        }
        return n;
    }

    // ---- articles and comments ----

    /**
     * id, userid. {"Code":0 or the word count of a cut VIP article,"EntityObject":{... blogCount (the author's
     * number of articles)},"Data":[related]}
     */
    static Reply articleDetail(Request req) {
        JsonObject a = Lists.find(list(req, "articles"), "id", req.param("id"));
        if (a == null) {
            return Reply.error(1, "文章不存在");
        }
        MineRoutes.visited(req, 0, a, "id", "title", "imgUrl");
        JsonObject author = Lists.find(list(req, "authors"), "uid", Lists.text(a, "uid"));
        JsonObject o = Lists.pick(a, "id", "uid", "title", "from", "time", "abstracts", "content", "key",
                "isVip", "isOriginal", "isKx", "kxabstract", "zanNum", "payCount");
        if (author != null) {
            o.add("userid", author.get("userid"));
            o.add("netname", author.get("netname"));
            o.add("face", author.get("face"));
            o.add("lstitle", author.get("lstitle"));
            o.addProperty("isfriend", MineRoutes.follows(req, req.param("userid"), Lists.text(author, "userid")) ? 1 : 0);
            o.addProperty("blogCount", String.valueOf(Lists.where(list(req, "articles"), "uid", Lists.text(a, "uid")).size()));
        }
        o.addProperty("replyNum", commentCount(req, "0", Lists.text(a, "id")));
        int code = 0;
        if (Lists.number(a, "isVip", 0) == 1 && !AccountRoutes.isMember(AccountRoutes.findUser(req, req.param("userid")))) {
            o.addProperty("content", "<p>" + Lists.text(a, "abstracts") + "</p>");
            code = Lists.number(a, "words", 0);
        }
        JsonArray related = new JsonArray();
        for (JsonElement e : list(req, "articles")) {
            JsonObject r = e.getAsJsonObject();
            if (r != a && related.size() < 3) {
                JsonObject d = Lists.pick(r, "id", "title", "time", "imgUrl");
                d.addProperty("author", Lists.text(r, "from"));
                d.addProperty("commentNum", commentCount(req, "0", Lists.text(r, "id")));
                related.add(d);
            }
        }
        JsonObject body = Reply.envelope(code, "");
        body.add("EntityObject", o);
        body.add("Data", related);
        return Reply.json(body);
    }

    private static JsonObject replyRow(JsonObject c) {
        JsonObject o = Lists.pick(c, "id", "userid", "name", "face", "content", "time");
        o.addProperty("up", String.valueOf(Lists.number(c, "up", 0)));
        return o;
    }

    /** id, Type, pageNo, pageSize. Newest comments first, each with its answers under "replyList". */
    static Reply replyList(Request req) {
        if (BusinessRoutes.ownsComments(req.param("Type"))) {
            return BusinessRoutes.replyList(req);
        }
        String type = req.param("Type");
        String contentId = req.param("id");
        JsonArray top = new JsonArray();
        JsonArray all = comments(req, type);
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject c = all.get(i).getAsJsonObject();
            if (Lists.text(c, "type").equals(type) && Lists.text(c, "contentId").equals(contentId)
                    && Lists.number(c, "replyId", 0) == 0) {
                JsonObject row = replyRow(c);
                JsonArray children = new JsonArray();
                for (JsonElement e : all) {
                    JsonObject r = e.getAsJsonObject();
                    if (Lists.number(r, "replyId", 0) == Lists.number(c, "id", 0)) {
                        JsonObject child = replyRow(r);
                        child.addProperty("replyNum", "0");
                        children.add(child);
                    }
                }
                row.addProperty("replyNum", String.valueOf(children.size()));
                row.add("replyList", children);
                top.add(row);
            }
        }
        return Reply.data(page(req, top, 15));
    }

    /** id, type, userid, nickname, content, replyId (0 or the comment answered). {"Code":0} */
    static Reply commentAdd(Request req) {
        if (BusinessRoutes.ownsComments(req.param("type"))) {
            return BusinessRoutes.commentAdd(req);
        }
        String userid = req.param("userid");
        String content = req.param("content");
        if (userid.isEmpty()) {
            return Reply.error(1, "请先登录");
        }
        if (content.isEmpty()) {
            return Reply.error(1, "内容不能为空");
        }
        JsonArray all = comments(req, req.param("type"));
        int replyId = req.intParam("replyId", 0);
        if (replyId != 0) {
            JsonObject target = Lists.find(all, "id", String.valueOf(replyId));
            if (target == null) {
                return Reply.error(1, "评论不存在");
            }
            // A thread is one level deep: an answer to an answer joins its comment.
            int root = Lists.number(target, "replyId", 0);
            replyId = root != 0 ? root : replyId;
        }
        JsonObject user = AccountRoutes.findUser(req, userid);
        JsonObject c = new JsonObject();
        c.addProperty("id", Lists.nextId(all, "id", 5001));
        c.addProperty("type", req.param("type"));
        c.addProperty("contentId", req.param("id"));
        c.addProperty("replyId", replyId);
        c.addProperty("userid", userid);
        c.addProperty("name", req.param("nickname"));
        c.addProperty("face", user == null ? "" : Lists.text(user, "myface"));
        c.addProperty("content", content);
        c.addProperty("time", now());
        c.addProperty("up", 0);
        all.add(c);
        return Reply.ok("评论成功");
    }

    /** id, userid: the writer deletes a comment with its answers. The app reads Code 1 as deleted. */
    static Reply commentDel(Request req) {
        JsonArray all = commentsHolding(req, req.param("id"));
        JsonObject c = Lists.find(all, "id", req.param("id"));
        if (c == null) {
            return BusinessRoutes.commentDel(req);
        }
        if (req.param("userid").isEmpty() || !Lists.text(c, "userid").equals(req.param("userid"))) {
            return Reply.error(-1, "只能删除自己的评论");
        }
        int id = Lists.number(c, "id", 0);
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject r = all.get(i).getAsJsonObject();
            if (r == c || Lists.number(r, "replyId", 0) == id) {
                all.remove(i);
            }
        }
        return Reply.error(1, "删除成功");
    }

    /** id (a comment), userid: one like a user. */
    static Reply upComment(Request req) {
        String userid = req.param("userid");
        if (userid.isEmpty()) {
            return Reply.error(1, "请先登录");
        }
        JsonObject c = Lists.find(list(req, "comments"), "id", req.param("id"));
        if (c == null) {
            return Reply.error(1, "评论不存在");
        }
        if (!record(req, "praises", "comment", req.param("id"), userid)) {
            return Reply.error(1, "已赞过");
        }
        c.addProperty("up", Lists.number(c, "up", 0) + 1);
        return Reply.ok("点赞成功");
    }

    /** The comments of a content type: a moment's are kept in the moments area, the others here. */
    private static JsonArray comments(Request req, String type) {
        return type.equals(MomentRoutes.COMMENT_TYPE) ? req.area("moments").getAsJsonArray("comments")
                : list(req, "comments");
    }

    /** The list, here or the moments', that holds the comment. */
    private static JsonArray commentsHolding(Request req, String id) {
        JsonArray moments = comments(req, MomentRoutes.COMMENT_TYPE);
        return Lists.find(moments, "id", id) != null ? moments : list(req, "comments");
    }

    static boolean hasComment(Request req, String id) {
        return Lists.find(list(req, "comments"), "id", id) != null;
    }

    /** Adds {kind, id, userid} to the named list unless it is there; false if it was. */
    private static boolean record(Request req, String key, String kind, String id, String userid) {
        for (JsonElement e : list(req, key)) {
            JsonObject p = e.getAsJsonObject();
            if (Lists.text(p, "kind").equals(kind) && Lists.text(p, "id").equals(id)
                    && Lists.text(p, "userid").equals(userid)) {
                return false;
            }
        }
        JsonObject p = new JsonObject();
        p.addProperty("kind", kind);
        p.addProperty("id", id);
        p.addProperty("userid", userid);
        list(req, key).add(p);
        return true;
    }

    /** id, userid, type: likes an article (type 0) once a user. */
    static Reply praise(Request req) {
        String userid = req.param("userid");
        if (userid.isEmpty()) {
            return Reply.error(1, "请先登录");
        }
        if (!record(req, "praises", "type" + req.param("type"), req.param("id"), userid)) {
            return Reply.error(1, "已赞过");
        }
        if (req.param("type").equals("0")) {
            JsonObject a = Lists.find(list(req, "articles"), "id", req.param("id"));
            if (a != null) {
                a.addProperty("zanNum", String.valueOf(Lists.number(a, "zanNum", 0) + 1));
            }
        }
        return Reply.ok("点赞成功");
    }

    /** type 0 follow, 1 unfollow; userid, friendid. */
    static Reply guanZhu(Request req) {
        String userid = req.param("userid");
        String friendid = req.param("friendid");
        if (userid.isEmpty()) {
            return Reply.error(1, "请先登录");
        }
        if (friendid.isEmpty() || userid.equals(friendid)) {
            return Reply.error(1, "不能关注该用户");
        }
        boolean follow = !req.param("type").equals("1");
        MineRoutes.follow(req, userid, friendid, follow);
        return Reply.ok(follow ? "关注成功" : "取消关注");
    }

    /**
     * A WeChat order for a tip or a report: totalfee (fen), drawee, objectId, cmtype. The order is
     * kept unpaid; the EntityObject holds the fields of a WeChat PayReq.
     */
    static Reply wxReward(Request req) {
        return tipOrder(req, list(req, "orders"), 9000);
    }

    /** An unpaid WeChat order kept on the given list, new ids counting from first. */
    static Reply tipOrder(Request req, JsonArray orders, int first) {
        int fee = req.intParam("totalfee", 0);
        if (fee <= 0) {
            return Reply.error(1, "金额错误");
        }
        int id = Lists.nextId(orders, "id", first + 1);
        JsonObject order = new JsonObject();
        order.addProperty("id", id);
        order.addProperty("drawee", req.param("drawee"));
        order.addProperty("objectId", req.param("objectId"));
        order.addProperty("cmtype", req.param("cmtype"));
        order.addProperty("totalfee", fee);
        order.addProperty("paid", 0);
        orders.add(order);
        JsonObject pay = new JsonObject();
        pay.addProperty("appid", "wx0000000000000000");
        pay.addProperty("partnerid", "1900000109");
        pay.addProperty("prepayid", "wx" + id);
        pay.addProperty("package", "Sign=WXPay");
        pay.addProperty("noncestr", Integer.toHexString(id * 7919));
        pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // The sign is the hex Java hash of "wx", the order id and the fee. WeChat Pay instead
        // expects an MD5 or HMAC-SHA256 signature over the request fields made with the merchant
        // key, so WeChat would not accept this request.
        pay.addProperty("sign", Integer.toHexString(("wx" + id + fee).hashCode()));
        return Reply.entity("", pay);
    }

    /** id: whether the user's order for this content was paid. Nothing here pays an order. */
    static Reply checkWxPay(Request req) {
        for (JsonElement e : list(req, "orders")) {
            JsonObject o = e.getAsJsonObject();
            if (Lists.text(o, "objectId").equals(req.param("id")) && Lists.number(o, "paid", 0) == 1) {
                return Reply.ok("已支付");
            }
        }
        return Reply.error(1, "未支付");
    }

    static Reply adInfo(Request req) {
        return Reply.data(list(req, "ads"));
    }

    // ---- reports ----

    /** The user's paid order for a report; never, as nothing pays. */
    private static boolean bought(Request req, String userid, String id) {
        for (JsonElement e : list(req, "orders")) {
            JsonObject o = e.getAsJsonObject();
            if (!userid.isEmpty() && Lists.text(o, "drawee").equals(userid) && Lists.text(o, "objectId").equals(id)
                    && Lists.text(o, "cmtype").equals("92") && Lists.number(o, "paid", 0) == 1) {
                return true;
            }
        }
        return false;
    }

    /** id, userid. {"Data":{...},"num":1 when bought}. The full file goes out only to who may read it. */
    static Reply presentationDetail(Request req) {
        JsonObject p = Lists.find(list(req, "presentations"), "id", req.param("id"));
        if (p == null) {
            return Reply.error(1, "报告不存在");
        }
        MineRoutes.visited(req, 92, p, "id", "title", "coverpic");
        String userid = req.param("userid");
        boolean bought = bought(req, userid, req.param("id"));
        JsonObject d = Lists.pick(p, "id", "type", "fee", "yfee", "title", "coverpic", "industry", "industryInt",
                "label", "addtime", "estimatetime", "length", "introduce", "catalog", "share", "trialfile",
                "allfile", "preOrData", "viewnum");
        d.addProperty("buynum", String.valueOf(p.getAsJsonArray("buyers").size()));
        int type = Lists.number(p, "type", 0);
        if ((type == 1 && !bought) || (type == 2 && !AccountRoutes.isMember(AccountRoutes.findUser(req, userid)))) {
            d.addProperty("allfile", "");
        }
        JsonObject body = Reply.envelope(0, "");
        body.add("Data", d);
        body.addProperty("num", bought ? 1 : 0);
        return Reply.json(body);
    }

    static Reply preBuyUserPhoto(Request req) {
        JsonObject p = Lists.find(list(req, "presentations"), "id", req.param("id"));
        JsonArray out = new JsonArray();
        if (p != null) {
            for (JsonElement e : p.getAsJsonArray("buyers")) {
                JsonObject o = new JsonObject();
                o.add("photo", e);
                out.add(o);
            }
        }
        return Reply.data(out);
    }

    /** industryInt, label, preid: the reports of that industry (the app drops preid itself). */
    static Reply preRelevant(Request req) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list(req, "presentations")) {
            JsonObject p = e.getAsJsonObject();
            if (Lists.text(p, "industryInt").equals(req.param("industryInt"))) {
                JsonObject o = Lists.pick(p, "id", "title", "industry", "addtime");
                o.add("pic", p.get("coverpic"));
                out.add(o);
            }
        }
        return Reply.data(out);
    }

    static Reply preViewNum(Request req) {
        JsonObject p = Lists.find(list(req, "presentations"), "id", req.param("id"));
        if (p == null) {
            return Reply.error(1, "报告不存在");
        }
        p.addProperty("viewnum", String.valueOf(Lists.number(p, "viewnum", 0) + 1));
        return Reply.ok();
    }

    /** A small one-page PDF whose page shows the file's title (from "files"). */
    static Reply pdfFile(Request req) {
        JsonObject files = area(req).getAsJsonObject("files");
        String title = null;
        for (String key : files.keySet()) {
            if (key.equalsIgnoreCase(req.path)) {
                title = files.get(key).getAsString();
            }
        }
        if (title == null) {
            return Reply.notFound(req.path);
        }
        return Reply.bytes("application/pdf", pdf(title));
    }

    /** A valid one-page PDF 1.4 document with one line of text (ASCII). */
    static byte[] pdf(String text) {
        String safe = text.replaceAll("[^ -~]", "?").replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String stream = "BT /F1 18 Tf 40 100 Td (" + safe + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 300 200] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        };
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            out.append(String.format(Locale.ROOT, "%010d 00000 n \n", offset));
        }
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---- topics ----

    private static JsonObject articleRow(Request req, JsonObject a) {
        JsonObject o = Lists.pick(a, "id", "title", "from", "imageUrl");
        o.addProperty("pubTime", Lists.text(a, "time").replace(" ", "T"));
        o.addProperty("cmtNum", commentCount(req, "0", Lists.text(a, "id")));
        return o;
    }

    private static JsonArray subjectArticles(Request req, JsonObject s, String key) {
        JsonArray out = new JsonArray();
        for (JsonElement id : s.getAsJsonArray("articles")) {
            JsonObject a = Lists.find(list(req, "articles"), "id", id.getAsString());
            if (a != null && (key.isEmpty() || Lists.text(a, "key").contains(key))) {
                out.add(articleRow(req, a));
            }
        }
        return out;
    }

    /** id, userid. {"EntityObject":{topic},"Data":[its articles]} */
    static Reply subjectDetail(Request req) {
        JsonObject s = Lists.find(list(req, "subjects"), "id", req.param("id"));
        if (s == null) {
            return Reply.error(1, "专题不存在");
        }
        MineRoutes.visited(req, 14, s, "id", "title", "imageUrl");
        JsonObject o = Lists.pick(s, "id", "title", "imageUrl", "headdesc", "keyList");
        o.addProperty("cmtNum", commentCount(req, "14", Lists.text(s, "id")));
        JsonObject body = Reply.envelope(0, "");
        body.add("EntityObject", o);
        body.add("Data", subjectArticles(req, s, ""));
        return Reply.json(body);
    }

    /** subid, Key (one of the topic's keys, or empty), pageNo, pageSize. */
    static Reply subArticleList(Request req) {
        JsonObject s = Lists.find(list(req, "subjects"), "id", req.param("subid"));
        if (s == null) {
            return Reply.data(new JsonArray());
        }
        return Reply.data(page(req, subjectArticles(req, s, req.param("Key")), 6));
    }

    // ---- videos ----

    /** id, userid. {"EntityObject":{video},"Data":[other videos]} */
    static Reply videoDetail(Request req) {
        JsonObject v = Lists.find(list(req, "videos"), "id", req.param("id"));
        if (v == null) {
            return Reply.error(1, "视频不存在");
        }
        MineRoutes.visited(req, 23, v, "id", "title", "coverpic");
        JsonObject o = Lists.pick(v, "id", "title", "author", "addtime", "introduce", "videourl");
        o.addProperty("commentnum", commentCount(req, "23", Lists.text(v, "id")));
        JsonArray related = new JsonArray();
        for (JsonElement e : list(req, "videos")) {
            if (e.getAsJsonObject() != v) {
                related.add(Lists.pick(e.getAsJsonObject(), "id", "title", "coverpic"));
            }
        }
        JsonObject body = Reply.envelope(0, "");
        body.add("EntityObject", o);
        body.add("Data", related);
        return Reply.json(body);
    }

    private static JsonObject videoRow(Request req, JsonObject v) {
        JsonObject o = Lists.pick(v, "id", "columns", "title", "author", "addtime", "introduce", "videourl",
                "coverpic", "hs", "industry", "industryInt", "label", "viewnum", "zannum");
        o.add("coverpic1", v.get("coverpic"));
        o.addProperty("commentnum", commentCount(req, "23", Lists.text(v, "id")));
        return o;
    }

    /** The videos of a column ("" = all), with Key in the title. */
    private static JsonArray videos(Request req, String columns, String key) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list(req, "videos")) {
            JsonObject v = e.getAsJsonObject();
            if ((columns.isEmpty() || Lists.text(v, "columns").equals(columns))
                    && Lists.text(v, "title").contains(key)) {
                out.add(videoRow(req, v));
            }
        }
        return out;
    }

    /** pageNo, pageSize, Key, columns. Data: a page of videos; Data1: the column list. */
    static Reply videoList(Request req) {
        JsonObject body = Reply.envelope(0, "");
        body.add("Data", page(req, videos(req, req.param("columns"), req.param("Key")), 20));
        body.add("Data1", list(req, "videoColumns"));
        return Reply.json(body);
    }

    /** pageNo, pageSize, videoID, columns: the videos after videoID in its column (or in all). */
    static Reply videoSlideList(Request req) {
        JsonArray all = videos(req, req.param("columns"), "");
        JsonArray after = new JsonArray();
        boolean seen = req.param("videoID").isEmpty();
        for (JsonElement e : all) {
            if (seen) {
                after.add(e);
            }
            if (Lists.text(e.getAsJsonObject(), "id").equals(req.param("videoID"))) {
                seen = true;
            }
        }
        return Reply.data(page(req, after, 15));
    }

    /** id, userid, columns: the video first, then the rest of its column; a logged-in user's history records it. */
    static Reply columnVideoDetail(Request req) {
        JsonObject v = Lists.find(list(req, "videos"), "id", req.param("id"));
        if (v == null) {
            return Reply.error(1, "视频不存在");
        }
        MineRoutes.visited(req, 23, v, "id", "title", "coverpic");
        JsonArray out = new JsonArray();
        out.add(videoRow(req, v));
        for (JsonElement e : videos(req, req.param("columns"), "")) {
            if (!Lists.text(e.getAsJsonObject(), "id").equals(req.param("id"))) {
                out.add(e);
            }
        }
        return Reply.data(out);
    }

    // ---- author page ----

    /** uid, pageNo, pageSize, userid. {"EntityObject":{author},"Count":n,"Data":[column news]} */
    static Reply authorArticles(Request req) {
        JsonObject author = Lists.find(list(req, "authors"), "uid", req.param("uid"));
        if (author == null) {
            return Reply.error(1, "作者不存在");
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : list(req, "articles")) {
            JsonObject a = e.getAsJsonObject();
            if (Lists.text(a, "uid").equals(req.param("uid"))) {
                JsonObject o = new JsonObject();
                o.add("logid", a.get("id"));
                o.add("newtopic", a.get("title"));
                o.addProperty("addtime", Lists.text(a, "time").replace(" ", "T"));
                o.add("pic", a.get("imgUrl"));
                o.add("netname", author.get("netname"));
                o.addProperty("ctype", 0);
                o.addProperty("cmtNum", commentCount(req, "0", Lists.text(a, "id")));
                rows.add(o);
            }
        }
        JsonObject head = Lists.pick(author, "uid", "userid", "netname", "face", "lstitle", "tags");
        head.addProperty("isfriend", MineRoutes.follows(req, req.param("userid"), Lists.text(author, "userid")) ? 1 : 0);
        JsonObject body = Reply.envelope(0, "");
        body.add("EntityObject", head);
        body.addProperty("Count", rows.size());
        body.add("Data", page(req, rows, 15));
        return Reply.json(body);
    }
}
