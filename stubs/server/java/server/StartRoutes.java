// Replacement of the app's server: the start chain (privacy notice version, editors, launch advert)
// and the guide's tags. Data: area "start".
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Area "start":
 * "perinfo" {"code","url"} - the privacy notice's version and page;
 * "adminUsers" [userid...] - editors, sent joined with "," (MomentDetailActivity checks
 * contains(userid));
 * "adCode", "adMsg", "ads" [AdvInfo...] - the launch advert reply; a test sets adCode to -1 or
 * empties ads;
 * "hotTags" [text...] - the guide's hot tags.
 * L_UserTagAdd stores the chosen tags on the user's record in area "account" (field "tags").
 */
public class StartRoutes implements Router.Group {

    @Override
    public void register(Router router) {
        router.on(StartRoutes::perinfoCode, "/perinfo/getcode");
        router.on(StartRoutes::adminUsers, "/EditorList/getuser");
        router.on(StartRoutes::adInfo, "/api/Client/AppadInfo", "/api/RetailHub/AppadInfo");
        router.on(StartRoutes::hotTags, "/api/retailhub/L_HotTags");
        router.on(StartRoutes::userTagAdd, "/api/retailhub/L_UserTagAdd", "/api/storefront/L_UserTagAdd",
                "/api/app/L_UserTagAdd");
    }

    /** {"code":N,"url":"..."} */
    static Reply perinfoCode(Request req) {
        JsonObject perinfo = req.area("start").getAsJsonObject("perinfo");
        return Reply.json(Lists.pick(perinfo, "code", "url"));
    }

    /** {"user":"id1,id2"} */
    static Reply adminUsers(Request req) {
        StringBuilder users = new StringBuilder();
        for (JsonElement id : req.area("start").getAsJsonArray("adminUsers")) {
            if (users.length() > 0) {
                users.append(',');
            }
            users.append(id.getAsString());
        }
        JsonObject o = new JsonObject();
        o.addProperty("user", users.toString());
        return Reply.json(o);
    }

    /** {"Code":0,"Msg":"","Data":[{adcustomer,addtime,adpicture,adtype,adurl}...]} */
    static Reply adInfo(Request req) {
        JsonObject start = req.area("start");
        JsonObject o = Reply.envelope(Lists.number(start, "adCode", 0), Lists.text(start, "adMsg"));
        JsonArray ads = new JsonArray();
        for (JsonElement ad : start.getAsJsonArray("ads")) {
            ads.add(Lists.pick(ad.getAsJsonObject(), "adcustomer", "addtime", "adpicture", "adtype", "adurl"));
        }
        o.add("Data", ads);
        return Reply.json(o);
    }

    /** {"Code":0,"Msg":"","Data":[{"tag":"..."}...]} */
    static Reply hotTags(Request req) {
        JsonArray data = new JsonArray();
        for (JsonElement tag : req.area("start").getAsJsonArray("hotTags")) {
            JsonObject o = new JsonObject();
            o.addProperty("tag", tag.getAsString());
            data.add(o);
        }
        return Reply.data(data);
    }

    /** userid, tag1 (categories), tag2 (jobs), tag3 (hot tags), each a ","-joined list. */
    static Reply userTagAdd(Request req) {
        JsonObject user = AccountRoutes.findUser(req, req.param("userid"));
        if (user == null) {
            return Reply.error(1, "用户不存在");
        }
        JsonObject tags = new JsonObject();
        tags.addProperty("tag1", req.param("tag1"));
        tags.addProperty("tag2", req.param("tag2"));
        tags.addProperty("tag3", req.param("tag3"));
        user.add("tags", tags);
        return Reply.ok();
    }
}
