// Replacement of the app's server: the routes of the app's legacy area. Data: area "legacy".
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Area "legacy":
 * "columns" [{logid, uid, userid, netname, face, tags, lstitle, title, imageUrl, addtime, content,
 * abstracts, key, zanNum, related [{id, logid, title}]}...] - column (blog) articles;
 * "columnReplies" {logid: [{id, userid, name, face, time, content, up, rname}]} - newest first;
 * "nextId" - the next new id;
 * "tips" [{id, userid, isshow (1 published, 0 pending, -1 refused), face, netname, title, picList, content,
 * addtime, up}] - tips (baoliao);
 * "tipReplies" {id: [Comment...]} - newest first;
 * "pictures" [{id, photoId, imgUrl, title, addtime, memo}] - the pictures of galleries (PictureDetail rows);
 * "videos" [{id, title, time, introduction, videoUrl}]; "replies" {"type:id": [Comment...]} - the
 * comments of articles (type 0), galleries (1) and videos (2);
 * "pushes" [{title, imgUrl, url (an article id or a web address), time}] - newest first;
 * "follows" {userid: [{uid, netname, lstitle, tags, face}]} - the authors each user follows;
 * "articles" [InfoDetail {id, title, content, zanNum, time, netname, key, userid, uid, face, tags, lstitle,
 * isOriginal, imageUrl, abstracts, from, related [{id, logid, title}]}] - news articles (their comments
 * are "replies" of type 0);
 * "notices" {userid: [MyNotice {fname, iszan (1 a like, 0 a comment or reply), pcontent, rcontent, addtime,
 * target, pic, face, type, objectId}]} - newest first;
 * "rewards" [{prepayid, objectId, cmtype, totalfee, payee, drawee, paid}] - tip orders (none is paid
 * here: payment would come from WeChat, which this server never hears from).
 */
public class LegacyRoutes implements Router.Group {

    @Override
    public void register(Router router) {
        router.on(LegacyRoutes::columnDetail, "/api/Portal/ZLDetail");
        router.on(LegacyRoutes::columnReplies, "/api/portal/ZLReplyList");
        router.on(LegacyRoutes::blogReply, "/api/portal/BlogReply", "/api/retail/blogreply");
        router.on(LegacyRoutes::blogReplyList, "/api/retail/blogreplylist");
        router.on(LegacyRoutes::pictureDetail, "/api/retailnews/picturedetail");
        router.on(LegacyRoutes::videoDetail, "/api/portal/videodetail");
        router.on(LegacyRoutes::reply, "/api/portal/reply", "/api/retailnews/reply", "/api/newsportal/reply");
        router.on(LegacyRoutes::replyList, "/api/portal/replylist", "/api/newsportal/replylist");
        router.on(LegacyRoutes::articleDetail, "/api/NewsPortal/ArticleDetail");
        router.on(LegacyRoutes::praise, "/api/portal/praise", "/api/newsportal/praise");
        router.on(LegacyRoutes::pushList, "/api/retailhub/PushList");
        router.on(LegacyRoutes::notices, "/api/RetailNews/NoticeList");
        router.on(LegacyRoutes::reward, "/api/portal/WXReward", "/api/newsportal/WXReward");
        router.on(LegacyRoutes::followList, "/api/retail/GuanZhuList");
        router.on(LegacyRoutes::tipDetail, "/api/beldevo/BaoLiaoDetail");
        router.on(LegacyRoutes::allTips, "/api/storefront/BaoLiaoList");
        router.on(LegacyRoutes::postTip, "/addbbs/add");
        router.on(LegacyRoutes::threadReply, "/addbbs/reply");
        router.on(LegacyRoutes::myTips, "/api/shop/BaoLiaoList");
        router.on(LegacyRoutes::deleteTip, "/api/Shop/TopicDel");
        // The tip lists' follow button: the same follows as the content area's GuanZhu.
        router.on(ContentRoutes::guanZhu, "/api/storefront/GuanZhu", "/api/shop/GuanZhu");
        router.on(LegacyRoutes::tipReplies, "/api/beldevo/TopicReplyList", "/api/portal/TopicReplyList");
        router.on(LegacyRoutes::tipReply, "/api/BeldeVo/TopicReply", "/api/Portal/TopicReply");
        router.on(LegacyRoutes::upComment, "/api/Portal/UpComment", "/api/BeldeVo/UpComment",
                "/api/NewsPortal/UpComment");
        router.on(LegacyRoutes::tipZan, "/api/beldevo/TopicZan");
    }

    private static JsonObject legacy(Request req) {
        return req.area("legacy");
    }

    private static int nextId(Request req) {
        int id = Lists.number(legacy(req), "nextId", 1000);
        legacy(req).addProperty("nextId", id + 1);
        return id;
    }

    private static JsonArray replies(Request req, String logid) {
        return replies(req, "columnReplies", logid);
    }

    private static JsonArray replies(Request req, String key, String logid) {
        JsonObject all = legacy(req).getAsJsonObject(key);
        if (!all.has(logid)) {
            all.add(logid, new JsonArray());
        }
        return all.getAsJsonArray(logid);
    }

    /**
     * logid. {"Code":0,"EntityObject":{SpecialColumnDetail with cmtNum},"Data":[related]};
     * unknown: {"Code":1,"Msg":...}.
     */
    static Reply columnDetail(Request req) {
        String logid = req.param("logid");
        JsonObject column = Lists.find(legacy(req).getAsJsonArray("columns"), "logid", logid);
        if (column == null) {
            return Reply.error(1, "文章不存在");
        }
        JsonObject detail = column.deepCopy();
        JsonElement related = detail.remove("related");
        detail.addProperty("cmtNum", replies(req, logid).size());
        JsonObject o = Reply.envelope(0, "");
        o.add("EntityObject", detail);
        o.add("Data", related == null ? new JsonArray() : related);
        return Reply.json(o);
    }

    /** logid, pageNo (from 1), pageSize. {"Code":0,"Data":[Comment...]} */
    static Reply columnReplies(Request req) {
        return Reply.data(Lists.page(replies(req, req.param("logid")), req.intParam("pageNo", 1) - 1,
                req.intParam("pageSize", 15)));
    }

    /**
     * logid, content, userId, nickName, optional replyId/rname (answering a comment).
     * {"Code":0,"Msg":"","NewID":id}; the comment heads the reply list.
     */
    static Reply blogReply(Request req) {
        String logid = req.param("logid");
        if (Lists.find(legacy(req).getAsJsonArray("columns"), "logid", logid) == null) {
            return Reply.error(1, "文章不存在");
        }
        return addComment(req, "columnReplies", logid);
    }

    /**
     * id (logid), pageNo (from 1), pageSize: the column's comments as BlogReply rows.
     * {"Code":0,"Data":[{nickName, time, content, face}...]}; unknown: Code 1.
     */
    static Reply blogReplyList(Request req) {
        String logid = req.param("id");
        if (Lists.find(legacy(req).getAsJsonArray("columns"), "logid", logid) == null) {
            return Reply.error(1, "文章不存在");
        }
        JsonArray rows = new JsonArray();
        for (JsonElement e : Lists.page(replies(req, logid), req.intParam("pageNo", 1) - 1, req.intParam("pageSize", 15))) {
            JsonObject c = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("nickName", Lists.text(c, "name"));
            row.addProperty("time", Lists.text(c, "time"));
            row.addProperty("content", Lists.text(c, "content"));
            row.addProperty("face", Lists.text(c, "face"));
            rows.add(row);
        }
        return Reply.data(rows);
    }

    /** A new comment from userId/nickName/content (rname when answering one) heads the list. */
    private static Reply addComment(Request req, String key, String itemId) {
        if (req.param("userId").isEmpty()) {
            return Reply.error(1, "请先登录");
        }
        if (req.param("content").isEmpty()) {
            return Reply.error(1, "评论内容为空");
        }
        JsonObject c = new JsonObject();
        int id = nextId(req);
        c.addProperty("id", id);
        c.addProperty("userid", req.param("userId"));
        c.addProperty("name", req.param("nickName"));
        c.addProperty("face", "");
        c.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        c.addProperty("content", req.param("content"));
        c.addProperty("up", 0);
        c.addProperty("rname", req.param("rname"));
        JsonArray updated = new JsonArray();
        updated.add(c);
        updated.addAll(replies(req, key, itemId));
        legacy(req).getAsJsonObject(key).add(itemId, updated);
        JsonObject o = Reply.envelope(0, "");
        o.addProperty("NewID", id);
        return Reply.json(o);
    }

    private static JsonObject tip(Request req) {
        return Lists.find(legacy(req).getAsJsonArray("tips"), "id", req.param("id"));
    }

    /** id. {"Code":0,"EntityObject":{Baoliao with hf = its comment count}}; unknown: Code 1. */
    static Reply tipDetail(Request req) {
        JsonObject tip = tip(req);
        if (tip == null) {
            return Reply.error(1, "爆料不存在");
        }
        JsonObject detail = tip.deepCopy();
        detail.addProperty("hf", replies(req, "tipReplies", req.param("id")).size());
        return Reply.entity("", detail);
    }

    /** id, pageNo (from 1), pageSize. {"Code":0,"Data":[Comment...]} */
    static Reply tipReplies(Request req) {
        return Reply.data(Lists.page(replies(req, "tipReplies", req.param("id")), req.intParam("pageNo", 1) - 1,
                req.intParam("pageSize", 15)));
    }

    /** id, content, userId, nickName. {"Code":0,"NewID":id} */
    static Reply tipReply(Request req) {
        if (tip(req) == null) {
            return Reply.error(1, "爆料不存在");
        }
        return addComment(req, "tipReplies", req.param("id"));
    }

    /** id: one more like. {"Code":0,"Msg":""} */
    static Reply tipZan(Request req) {
        JsonObject tip = tip(req);
        if (tip == null) {
            return Reply.error(1, "爆料不存在");
        }
        tip.addProperty("up", Lists.number(tip, "up", 0) + 1);
        return Reply.ok();
    }

    /** id (the gallery). {"Code":0,"Data":[PictureDetail...]}; unknown: Code 1. */
    static Reply pictureDetail(Request req) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : legacy(req).getAsJsonArray("pictures")) {
            if (Lists.text(e.getAsJsonObject(), "photoId").equals(req.param("id"))) {
                rows.add(e);
            }
        }
        if (rows.size() == 0) {
            return Reply.error(1, "图集不存在");
        }
        return Reply.data(rows);
    }

    /** id. {"Code":0,"EntityObject":{VideoDetail with replyNum}}; unknown: Code 1. */
    static Reply videoDetail(Request req) {
        JsonObject video = Lists.find(legacy(req).getAsJsonArray("videos"), "id", req.param("id"));
        if (video == null) {
            return Reply.error(1, "视频不存在");
        }
        JsonObject detail = video.deepCopy();
        detail.addProperty("replyNum", replies(req, "replies", "2:" + req.param("id")).size());
        return Reply.entity("", detail);
    }

    /** id, type (0 article, 1 gallery, 2 video), content, userId, nickName. {"Code":0,"NewID":id} */
    static Reply reply(Request req) {
        return addComment(req, "replies", req.param("type") + ":" + req.param("id"));
    }

    /** id, type, pageNo (from 1), pageSize. {"Code":0,"Data":[Comment...]} */
    static Reply replyList(Request req) {
        return Reply.data(Lists.page(replies(req, "replies", req.param("type") + ":" + req.param("id")),
                req.intParam("pageNo", 1) - 1, req.intParam("pageSize", 15)));
    }

    /** id (a comment of any list): one more like. {"Code":0,"Msg":""}; unknown: Code 1. */
    static Reply upComment(Request req) {
        for (String key : new String[]{"columnReplies", "tipReplies", "replies"}) {
            for (java.util.Map.Entry<String, JsonElement> list : legacy(req).getAsJsonObject(key).entrySet()) {
                JsonObject c = Lists.find(list.getValue().getAsJsonArray(), "id", req.param("id"));
                if (c != null) {
                    c.addProperty("up", Lists.number(c, "up", 0) + 1);
                    return Reply.ok();
                }
            }
        }
        // The other areas' comments: the content screens and PinPaiDetailActivity call these paths too.
        return ContentRoutes.hasComment(req, req.param("id")) ? ContentRoutes.upComment(req) : BusinessRoutes.upComment(req);
    }

    /** pageNo (from 1), pageSize. {"Code":0,"Data":[PushNews...]} */
    static Reply pushList(Request req) {
        return Reply.data(Lists.page(legacy(req).getAsJsonArray("pushes"), req.intParam("pageNo", 1) - 1,
                req.intParam("pageSize", 15)));
    }

    /** userid, pageNo (from 1), pageSize. {"Code":0,"Data":[Friend...]}; unknown user: Code 1. */
    static Reply followList(Request req) {
        String userid = req.param("userid");
        if (AccountRoutes.findUser(req, userid) == null) {
            return Reply.error(1, "用户不存在");
        }
        JsonObject follows = legacy(req).getAsJsonObject("follows");
        JsonArray list = follows.has(userid) ? follows.getAsJsonArray(userid) : new JsonArray();
        return Reply.data(Lists.page(list, req.intParam("pageNo", 1) - 1, req.intParam("pageSize", 15)));
    }

    /** pageNo (from 1), pageSize: the published tips (isshow 1). {"Code":0,"Data":[Baoliao...]} */
    static Reply allTips(Request req) {
        JsonArray shown = new JsonArray();
        for (JsonElement e : legacy(req).getAsJsonArray("tips")) {
            if (Lists.number(e.getAsJsonObject(), "isshow", 0) == 1) {
                shown.add(e);
            }
        }
        return Reply.data(Lists.page(shown, req.intParam("pageNo", 1) - 1, req.intParam("pageSize", 15)));
    }

    /** id: removes a tip not yet published (pending or refused) with its comments. {"Code":0,"Msg":""} */
    static Reply deleteTip(Request req) {
        JsonObject tip = tip(req);
        if (tip == null) {
            return Reply.error(1, "爆料不存在");
        }
        if (Lists.number(tip, "isshow", 0) == 1) {
            return Reply.error(1, "已发表的爆料不能删除");
        }
        legacy(req).getAsJsonArray("tips").remove(tip);
        legacy(req).getAsJsonObject("tipReplies").remove(req.param("id"));
        return Reply.ok();
    }

    /** userid, pageNo (from 1), pageSize: the tips that user posted. {"Code":0,"Data":[Baoliao...]} */
    static Reply myTips(Request req) {
        JsonArray mine = new JsonArray();
        for (JsonElement e : legacy(req).getAsJsonArray("tips")) {
            if (Lists.text(e.getAsJsonObject(), "userid").equals(req.param("userid"))) {
                mine.add(e);
            }
        }
        return Reply.data(Lists.page(mine, req.intParam("pageNo", 1) - 1, req.intParam("pageSize", 15)));
    }

    /**
     * totalfee (fen), objectId, cmtype, payee, drawee: a new unpaid tip order.
     * {"Code":0,"EntityObject":{appid, partnerid, prepayid, package, noncestr, timestamp, sign}}
     */
    static Reply reward(Request req) {
        int fee = req.intParam("totalfee", 0);
        if (fee <= 0) {
            return Reply.error(1, "打赏金额不正确");
        }
        String prepayid = "wx" + nextId(req);
        JsonObject order = new JsonObject();
        order.addProperty("prepayid", prepayid);
        order.addProperty("objectId", req.param("objectId"));
        order.addProperty("cmtype", req.param("cmtype"));
        order.addProperty("totalfee", fee);
        order.addProperty("payee", req.param("payee"));
        order.addProperty("drawee", req.param("drawee"));
        order.addProperty("paid", false);
        legacy(req).getAsJsonArray("rewards").add(order);
        JsonObject pay = new JsonObject();
        // The prepayid is made here from the next id, not issued by WeChat. The sign is only a
        // hash of the prepayid and the fee, unlike WeChat's sign, which is computed over all the
        // fields with the merchant's key, so WeChat would refuse this payment.
        pay.addProperty("appid", "wx0000000000000000");
        pay.addProperty("partnerid", "1900000000");
        pay.addProperty("prepayid", prepayid);
        pay.addProperty("package", "Sign=WXPay");
        pay.addProperty("noncestr", Integer.toHexString(prepayid.hashCode()));
        pay.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        pay.addProperty("sign", Integer.toHexString((prepayid + fee).hashCode()).toUpperCase());
        return Reply.entity("", pay);
    }

    /** userid, Iszan (0 comments and replies, 1 likes), pageNo (from 1), pageSize. {"Code":0,"Data":[MyNotice...]} */
    static Reply notices(Request req) {
        String userid = req.param("userid");
        if (AccountRoutes.findUser(req, userid) == null) {
            return Reply.error(1, "用户不存在");
        }
        JsonObject all = legacy(req).getAsJsonObject("notices");
        JsonArray kind = new JsonArray();
        if (all.has(userid)) {
            for (JsonElement e : all.getAsJsonArray(userid)) {
                if (Lists.text(e.getAsJsonObject(), "iszan").equals(req.param("Iszan"))) {
                    kind.add(e);
                }
            }
        }
        return Reply.data(Lists.page(kind, req.intParam("pageNo", 1) - 1, req.intParam("pageSize", 15)));
    }

    /** id. {"Code":0,"EntityObject":{InfoDetail with replyNum},"Data":[related]}; unknown: Code 1. */
    static Reply articleDetail(Request req) {
        JsonObject article = Lists.find(legacy(req).getAsJsonArray("articles"), "id", req.param("id"));
        if (article == null) {
            return Reply.error(1, "文章不存在");
        }
        JsonObject detail = article.deepCopy();
        JsonElement related = detail.remove("related");
        detail.addProperty("replyNum", replies(req, "replies", "0:" + req.param("id")).size());
        JsonObject o = Reply.envelope(0, "");
        o.add("EntityObject", detail);
        o.add("Data", related == null ? new JsonArray() : related);
        return Reply.json(o);
    }

    /** id, type (0 a news article, 1 a column article): one more like. {"Code":0,"Msg":""} */
    static Reply praise(Request req) {
        boolean column = req.param("type").equals("1");
        JsonObject item = Lists.find(legacy(req).getAsJsonArray(column ? "columns" : "articles"),
                column ? "logid" : "id", req.param("id"));
        if (item == null) {
            return Reply.error(1, "文章不存在");
        }
        item.addProperty("zanNum", Lists.number(item, "zanNum", 0) + 1);
        return Reply.ok();
    }

    /**
     * Multipart: title (a contact may follow "##"), content, boardID, userId, nickName, imageData0..n.
     * A new tip awaiting review (isshow 0) heads the list. {"Code":0,"Msg":"<new id>"}
     */
    static Reply postTip(Request req) {
        if (AccountRoutes.findUser(req, req.param("userId")) == null) {
            return Reply.error(1, "请先登录");
        }
        String[] title = req.param("title").split("##", 2);
        if (title[0].isEmpty() || req.param("content").isEmpty()) {
            return Reply.error(1, "标题或正文为空");
        }
        int id = nextId(req);
        String pics = pictures(req, id);
        JsonObject tip = new JsonObject();
        tip.addProperty("id", id);
        tip.addProperty("userid", req.param("userId"));
        tip.addProperty("isshow", 0);
        tip.addProperty("face", "");
        tip.addProperty("netname", req.param("nickName"));
        tip.addProperty("title", title[0]);
        tip.addProperty("contact", title.length > 1 ? title[1] : "");
        tip.addProperty("picList", pics);
        tip.addProperty("content", req.param("content"));
        tip.addProperty("addtime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
        tip.addProperty("up", 0);
        JsonArray tips = new JsonArray();
        tips.add(tip);
        tips.addAll(legacy(req).getAsJsonArray("tips"));
        legacy(req).add("tips", tips);
        return Reply.ok(String.valueOf(id));
    }

    /** The uploaded imageData0..n as a comma-separated list of picture addresses under the given id. */
    private static String pictures(Request req, int id) {
        StringBuilder pics = new StringBuilder();
        for (String name : req.files.keySet()) {
            pics.append(pics.length() == 0 ? "" : ",").append("http://img.forumapp.example/bbs/").append(id)
                    .append('/').append(req.files.get(name).fileName);
        }
        return pics.toString();
    }

    /**
     * Multipart: bbsid (a thread, i.e. a tip), content, userId, nickName, imageData0..n. The reply heads
     * the thread's comments, its pictures in "picList". {"Code":0,"NewID":id}
     */
    static Reply threadReply(Request req) {
        if (AccountRoutes.findUser(req, req.param("userId")) == null) {
            return Reply.error(1, "请先登录");
        }
        String bbsid = req.param("bbsid");
        if (Lists.find(legacy(req).getAsJsonArray("tips"), "id", bbsid) == null) {
            return Reply.error(1, "帖子不存在");
        }
        if (req.param("content").isEmpty()) {
            return Reply.error(1, "评论内容为空");
        }
        Reply reply = addComment(req, "tipReplies", bbsid);
        JsonObject added = replies(req, "tipReplies", bbsid).get(0).getAsJsonObject();
        added.addProperty("picList", pictures(req, added.get("id").getAsInt()));
        return reply;
    }
}
