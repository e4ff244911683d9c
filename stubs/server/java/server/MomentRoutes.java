// Replacement of the app's server: the routes of the app's moments area (the feed, likes, photo
// uploads, posting, a moment's detail with its comments, collect, follow, tip and delete). Data: area
// "moments".
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Area "moments":
 * "moments" [{id, userid, title, content, pics (uploaded paths joined with ","), addtime, zannum,
 * likes [userid...]}] - author name and face come from area "account";
 * "comments" [{id, type, contentId, replyId, userid, name, face, content, time, up, ups [userid...]}] -
 * type 28 for moments, replyId 0 is a comment, otherwise the id of the comment it answers;
 * "uploads" [{path, name, size}] - the pictures sent to SsUploadFiles;
 * "rewards" [{id, drawee, objectId, totalfee, paid}] - the tips ordered. Nothing here pays a tip.
 * Favourites and follows are kept in area "mine".
 * Feed types: 1 newest first, 2 most discussed first, 3 the authors the user follows.
 * Editors (area "start", "adminUsers") may delete any moment, others only their own.
 */
public class MomentRoutes implements Router.Group {

    /** The content type of a moment's comments. */
    static final String COMMENT_TYPE = "28";

    private static final String PIC_HOST = "http://www.portal.example";

    @Override
    public void register(Router router) {
        router.on(MomentRoutes::list, "/api/bizportal/SsQuanziList");
        router.on(MomentRoutes::detail, "/api/bizportal/SsQuanziDetail");
        router.on(MomentRoutes::like, "/api/storefront/SsQuanziZan", "/api/app/SsQuanziZan");
        router.on(MomentRoutes::upload, "/api/portal/SsUploadFiles");
        router.on(MomentRoutes::publish, "/api/portal/SsQuanziPublish");
        router.on(MomentRoutes::delete, "/api/app/SsQuanziDel");
        router.on(MomentRoutes::follow, "/api/app/ssUserFollow");
        // The bizportal comment paths are answered by ContentRoutes, which keeps the moments' comments
        // (type 28) in this area's "comments".
        router.on(MomentRoutes::upComment, "/api/app/UpComment");
        router.on(MomentRoutes::reward, "/api/app/WXReward");
    }

    private static JsonArray list(Request req, String key) {
        JsonObject area = req.area("moments");
        if (!area.has(key)) {
            area.add(key, new JsonArray());
        }
        return area.getAsJsonArray(key);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static JsonArray array(JsonObject o, String key) {
        if (!o.has(key)) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    /** The comments and answers on one moment. */
    private static int commentCount(Request req, JsonObject moment) {
        int n = 0;
        for (JsonElement e : list(req, "comments")) {
            JsonObject c = e.getAsJsonObject();
            if (Lists.text(c, "type").equals("28") && Lists.text(c, "contentId").equals(Lists.text(moment, "id"))) {
                n++;
            }
        }
        return n;
    }

    /**
     * type, userid, pageNo (from 1), pageSize (15). {"Code":0,"Data":[{id, face, netname, addtime,
     * title, subcontent, zannum, commentnum, comments [{netname, content}], pics}]}; pics are full
     * URLs and left out when a moment has none.
     */
    static Reply list(Request req) {
        String type = req.param("type");
        String userid = req.param("userid");
        List<JsonObject> chosen = new ArrayList<>();
        for (JsonElement e : list(req, "moments")) {
            JsonObject m = e.getAsJsonObject();
            if (!type.equals("3") || (!userid.isEmpty() && MineRoutes.follows(req, userid, Lists.text(m, "userid")))) {
                chosen.add(m);
            }
        }
        chosen.sort((a, b) -> {
            if (type.equals("2")) {
                int byComments = Integer.compare(commentCount(req, b), commentCount(req, a));
                if (byComments != 0) {
                    return byComments;
                }
            }
            int byTime = Lists.text(b, "addtime").compareTo(Lists.text(a, "addtime"));
            return byTime != 0 ? byTime : Integer.compare(Lists.number(b, "id", 0), Lists.number(a, "id", 0));
        });
        JsonArray rows = new JsonArray();
        for (JsonObject m : chosen) {
            rows.add(listRow(req, m));
        }
        int size = req.intParam("pageSize", 15);
        return Reply.data(Lists.page(rows, req.intParam("pageNo", 1) - 1, size));
    }

    private static JsonObject listRow(Request req, JsonObject m) {
        JsonObject author = AccountRoutes.findUser(req, Lists.text(m, "userid"));
        JsonObject row = new JsonObject();
        row.addProperty("id", Lists.number(m, "id", 0));
        row.addProperty("face", author == null ? "" : Lists.text(author, "myface"));
        row.addProperty("netname", author == null ? "" : Lists.text(author, "netname"));
        row.addProperty("addtime", Lists.text(m, "addtime"));
        row.addProperty("title", Lists.text(m, "title"));
        String content = Lists.text(m, "content");
        row.addProperty("subcontent", content.length() > 60 ? content.substring(0, 60) + "…" : content);
        row.addProperty("zannum", String.valueOf(Lists.number(m, "zannum", 0)));
        row.addProperty("commentnum", String.valueOf(commentCount(req, m)));
        JsonArray comments = new JsonArray();
        for (JsonElement e : list(req, "comments")) {
            JsonObject c = e.getAsJsonObject();
            if (comments.size() < 3 && Lists.text(c, "type").equals("28")
                    && Lists.text(c, "contentId").equals(Lists.text(m, "id")) && Lists.number(c, "replyId", 0) == 0) {
                JsonObject r = new JsonObject();
                r.addProperty("netname", Lists.text(c, "name"));
                r.addProperty("content", Lists.text(c, "content"));
                comments.add(r);
            }
        }
        row.add("comments", comments);
        String pics = Lists.text(m, "pics");
        if (!pics.isEmpty()) {
            StringBuilder urls = new StringBuilder();
            for (String p : pics.split(",")) {
                urls.append(urls.length() == 0 ? "" : ",").append(PIC_HOST).append(p);
            }
            row.addProperty("pics", urls.toString());
        }
        return row;
    }

    /**
     * id, userid. {"Code":0,"EntityObject":{id, userid, title, content, pics (paths), face, netname,
     * addtime, commentnum, zannum, isfriend}}; isfriend is 0 when the user follows the author (the
     * app shows 0 as followed). Unknown id: {"Code":-1}.
     */
    static Reply detail(Request req) {
        JsonObject m = Lists.find(list(req, "moments"), "id", req.param("id"));
        if (m == null) {
            return Reply.error(-1, "动态不存在");
        }
        MineRoutes.visited(req, 28, m, "id", "title", null);
        JsonObject author = AccountRoutes.findUser(req, Lists.text(m, "userid"));
        JsonObject o = Lists.pick(m, "id", "userid", "title", "content", "pics", "addtime");
        o.addProperty("face", author == null ? "" : Lists.text(author, "myface"));
        o.addProperty("netname", author == null ? "" : Lists.text(author, "netname"));
        o.addProperty("commentnum", commentCount(req, m));
        o.addProperty("zannum", String.valueOf(Lists.number(m, "zannum", 0)));
        o.addProperty("isfriend", MineRoutes.follows(req, req.param("userid"), Lists.text(m, "userid")) ? 0 : 1);
        return Reply.entity("", o);
    }

    /** quanziId, userid: one like a user. */
    static Reply like(Request req) {
        String userid = req.param("userid");
        if (userid.isEmpty()) {
            return Reply.error(1, "请先登录");
        }
        JsonObject m = Lists.find(list(req, "moments"), "id", req.param("quanziId"));
        if (m == null) {
            return Reply.error(1, "动态不存在");
        }
        JsonArray likes = array(m, "likes");
        if (contains(likes, userid)) {
            return Reply.error(1, "已赞过");
        }
        likes.add(userid);
        m.addProperty("zannum", Lists.number(m, "zannum", 0) + 1);
        return Reply.ok("点赞成功");
    }

    /**
     * Multipart imageData0, imageData1 ... (the index runs on across batches). {"Code":0,"Data":[path
     * ...]} in the order of the part indexes.
     */
    static Reply upload(Request req) {
        Map<Integer, Request.Upload> parts = new TreeMap<>();
        for (Map.Entry<String, Request.Upload> e : req.files.entrySet()) {
            if (e.getKey().startsWith("imageData") && e.getValue().bytes.length > 0) {
                try {
                    parts.put(Integer.parseInt(e.getKey().substring("imageData".length())), e.getValue());
                } catch (NumberFormatException ignored) {
                    // not one of the numbered pictures
                }
            }
        }
        if (parts.isEmpty()) {
            return Reply.error(1, "没有上传的图片");
        }
        JsonArray uploads = list(req, "uploads");
        JsonArray paths = new JsonArray();
        for (Request.Upload file : parts.values()) {
            String name = file.fileName;
            int dot = name.lastIndexOf('.');
            String path = "/UploadFiles/quanzi/" + (uploads.size() + 1) + (dot < 0 ? ".jpg" : name.substring(dot));
            JsonObject u = new JsonObject();
            u.addProperty("path", path);
            u.addProperty("name", name);
            u.addProperty("size", file.bytes.length);
            uploads.add(u);
            paths.add(path);
        }
        return Reply.data(paths);
    }

    /** userid, title, content, pics (uploaded paths joined with ","). Success is Msg "成功". */
    static Reply publish(Request req) {
        String userid = req.param("userid");
        if (userid.isEmpty() || AccountRoutes.findUser(req, userid) == null) {
            return Reply.error(1, "请先登录");
        }
        if (req.param("title").isEmpty() || req.param("content").isEmpty()) {
            return Reply.error(1, "标题和内容不能为空");
        }
        String pics = req.param("pics");
        if (!pics.isEmpty()) {
            for (String p : pics.split(",")) {
                if (Lists.find(list(req, "uploads"), "path", p) == null) {
                    return Reply.error(1, "图片不存在");
                }
            }
        }
        JsonArray moments = list(req, "moments");
        JsonObject m = new JsonObject();
        m.addProperty("id", Lists.nextId(moments, "id", 1));
        m.addProperty("userid", userid);
        m.addProperty("title", req.param("title"));
        m.addProperty("content", req.param("content"));
        m.addProperty("pics", pics);
        m.addProperty("addtime", now());
        m.addProperty("zannum", 0);
        m.add("likes", new JsonArray());
        moments.add(m);
        return Reply.ok("成功");
    }

    /** quanziId, userid: the author or an editor removes the moment with its comments. */
    static Reply delete(Request req) {
        JsonArray moments = list(req, "moments");
        JsonObject m = Lists.find(moments, "id", req.param("quanziId"));
        if (m == null) {
            return Reply.error(1, "动态不存在");
        }
        String userid = req.param("userid");
        JsonArray editors = req.area("start").getAsJsonArray("adminUsers");
        if (userid.isEmpty() || !(userid.equals(Lists.text(m, "userid")) || contains(editors, userid))) {
            return Reply.error(1, "没有删除权限");
        }
        moments.remove(m);
        JsonArray comments = list(req, "comments");
        for (int i = comments.size() - 1; i >= 0; i--) {
            JsonObject c = comments.get(i).getAsJsonObject();
            if (Lists.text(c, "type").equals("28") && Lists.text(c, "contentId").equals(Lists.text(m, "id"))) {
                comments.remove(i);
            }
        }
        return Reply.ok("删除成功");
    }

    /** status (0 follow, 1 unfollow), userid, followuserid. */
    static Reply follow(Request req) {
        String userid = req.param("userid");
        String other = req.param("followuserid");
        if (userid.isEmpty()) {
            return Reply.error(1, "请先登录");
        }
        if (other.isEmpty() || other.equals(userid) || AccountRoutes.findUser(req, other) == null) {
            return Reply.error(1, "不能关注该用户");
        }
        boolean following = MineRoutes.follows(req, userid, other);
        if (req.param("status").equals("1")) {
            MineRoutes.follow(req, userid, other, false);
            return Reply.ok("取消关注");
        }
        if (following) {
            return Reply.error(1, "已关注");
        }
        MineRoutes.follow(req, userid, other, true);
        return Reply.ok("关注成功");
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
        JsonArray ups = array(c, "ups");
        if (contains(ups, userid)) {
            return Reply.error(1, "已赞过");
        }
        ups.add(userid);
        c.addProperty("up", Lists.number(c, "up", 0) + 1);
        return Reply.ok("点赞成功");
    }

    /**
     * totalfee (fen), drawee, objectId: an unpaid tip order and the WeChat prepay fields for it
     * (EntityObject). Only WeChat's answer could pay it; nothing here does.
     */
    static Reply reward(Request req) {
        return ContentRoutes.tipOrder(req, list(req, "rewards"), 8000);
    }
}
