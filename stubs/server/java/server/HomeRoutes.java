// Replacement of the app's server: the routes of the app's home area (home feed, channel lists,
// search, fast news, hot articles). Data: area "home".
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * Area "home":
 * "banners", "headlines", "topics", "toplines" - the home page's lbList, djList, ztList, ttList,
 * sent with its first page; "feed" [HomePageBean.DataBean...] - the home rows, paged;
 * "feedFailures" - how many next home-page requests get a broken reply (a test sets it);
 * "fastNews", "articles" (with "type"), "presentations" (+ "presentationBanners"), "subjects",
 * "videos" (+ "videoBanners") - the channel lists, paged by pageNo and pageSize and filtered by the
 * search key on their title or name; the activities are the events area's, the authors the content
 * area's. Each id of these lists has its detail record in the area that serves that detail;
 * "hotSearch" [text...] - the search screen's hot keywords;
 * "exclusives" [ArticleListBean.DataBean...] - the exclusive list (channel 998), paged;
 * "columnArticles" [AuthorArticleListBean.DataBean...] - the column list (channel 999), paged, with
 * the authors as its author strip on the first page. Channel 8 lists the "articles" of type 25.
 * search/list searches the feed's titles.
 */
public class HomeRoutes implements Router.Group {

    @Override
    public void register(Router router) {
        router.on(HomeRoutes::homePage, "/api/bizportal/S_HomePageData");
        router.on(HomeRoutes::fastNews, "/api/bizportal/L_FastNews");
        router.on(HomeRoutes::articleList, "/api/bizportal/ArticleList");
        router.on(HomeRoutes::presentationList, "/api/bizportal/L_PresentationList");
        router.on(HomeRoutes::subjectList, "/api/bizportal/L_SubjectList");
        router.on(HomeRoutes::activityInfoList, "/api/bizportal/ActivityInfoList");
        router.on(HomeRoutes::videoList, "/api/bizportal/SsVideoGetList");
        router.on(HomeRoutes::searchList, "/search/list");
        router.on(HomeRoutes::searchAuthor, "/api/bizportal/SearchAuthor");
        router.on(HomeRoutes::videoViewed, "/api/content/SsVideoUpdateViewNum");
        router.on(HomeRoutes::hotSearch, "/api/portal/HotSearch");
        router.on(HomeRoutes::portalArticleList, "/api/Portal/ArticleList");
        router.on(HomeRoutes::exclusiveList, "/api/bizportal/S_ExclusiveList");
        router.on(HomeRoutes::authorArticleList, "/api/bizportal/S_AuthorArticleList");
    }

    /** The app's page number (from 1) and page size turned into one page of the items. */
    static JsonArray page(Request req, JsonArray items) {
        return Lists.page(items, req.intParam("pageNo", 1) - 1, req.intParam("pageSize", 15));
    }

    /** The items whose field contains the key; all of them for an empty key. */
    static JsonArray matching(JsonArray items, String field, String key) {
        if (key.isEmpty()) {
            return items;
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            if (Lists.text(e.getAsJsonObject(), field).contains(key)) {
                out.add(e);
            }
        }
        return out;
    }

    static JsonObject list(String name, JsonArray items) {
        JsonObject o = Reply.envelope(0, "");
        o.add(name, items);
        return o;
    }

    /** HomePageBean: Data paged; lbList, djList, ztList, ttList and kxList with the first page. */
    static Reply homePage(Request req) {
        JsonObject home = req.area("home");
        int failures = Lists.number(home, "feedFailures", 0);
        if (failures > 0) {
            home.addProperty("feedFailures", failures - 1);
            return Reply.json(new JsonPrimitive("busy"));
        }
        JsonObject o = list("Data", page(req, home.getAsJsonArray("feed")));
        if (req.intParam("pageNo", 1) == 1) {
            o.add("lbList", home.get("banners").deepCopy());
            o.add("djList", home.get("headlines").deepCopy());
            o.add("ztList", home.get("topics").deepCopy());
            o.add("ttList", home.get("toplines").deepCopy());
            JsonArray kx = new JsonArray();
            for (JsonElement e : Lists.page(home.getAsJsonArray("fastNews"), 0, 3)) {
                kx.add(Lists.pick(e.getAsJsonObject(), "title"));
            }
            o.add("kxList", kx);
        }
        return Reply.json(o);
    }

    /** FastNewsListBean, newest first as stored. */
    static Reply fastNews(Request req) {
        return Reply.data(page(req, req.area("home").getAsJsonArray("fastNews")));
    }

    static JsonArray articlesOfType(Request req, String type) {
        JsonArray out = new JsonArray();
        for (JsonElement e : req.area("home").getAsJsonArray("articles")) {
            if (type.isEmpty() || type.equals(Lists.text(e.getAsJsonObject(), "type"))) {
                out.add(e);
            }
        }
        return out;
    }

    /** ArticleListBean of one type. */
    static Reply articleList(Request req) {
        return Reply.data(page(req, articlesOfType(req, req.param("type"))));
    }

    /** The legacy envelope's TagNews list of one type. */
    static Reply portalArticleList(Request req) {
        return Reply.data(page(req, articlesOfType(req, req.param("type"))));
    }

    /** PresentationListBean: Data (searched by Key) and the banners in Data1 on the first page. */
    static Reply presentationList(Request req) {
        JsonObject home = req.area("home");
        String key = req.param("Key");
        JsonObject o = list("Data", page(req, matching(home.getAsJsonArray("presentations"), "title", key)));
        if (req.intParam("pageNo", 1) == 1 && key.isEmpty()) {
            o.add("Data1", home.get("presentationBanners").deepCopy());
        }
        return Reply.json(o);
    }

    static Reply subjectList(Request req) {
        return Reply.data(page(req, matching(req.area("home").getAsJsonArray("subjects"), "title", req.param("Key"))));
    }

    static Reply activityInfoList(Request req) {
        return Reply.data(page(req, req.area("events").getAsJsonArray("activities")));
    }

    /** VideoListBean: Data (searched by Key) and the banners in Data1 on the first page. */
    static Reply videoList(Request req) {
        JsonObject home = req.area("home");
        String key = req.param("Key");
        JsonObject o = list("Data", page(req, matching(home.getAsJsonArray("videos"), "title", key)));
        if (req.intParam("pageNo", 1) == 1 && key.isEmpty()) {
            o.add("Data1", home.get("videoBanners").deepCopy());
        }
        return Reply.json(o);
    }

    /** SearchListBean rows made from the feed rows whose title holds the key. */
    static Reply searchList(Request req) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : page(req, matching(req.area("home").getAsJsonArray("feed"), "title", req.param("Key")))) {
            JsonObject item = e.getAsJsonObject();
            JsonObject row = Lists.pick(item, "title", "classext", "imageUrl");
            row.addProperty("id", Lists.text(item, "id"));
            row.addProperty("netname", Lists.text(item, "from"));
            row.addProperty("time", Lists.text(item, "pubTime").replace('T', ' '));
            rows.add(row);
        }
        return Reply.data(rows);
    }

    static Reply searchAuthor(Request req) {
        return Reply.data(page(req, matching(req.area("content").getAsJsonArray("authors"), "netname", req.param("key"))));
    }

    /** Counts one view of the video. */
    static Reply videoViewed(Request req) {
        JsonObject video = Lists.find(req.area("home").getAsJsonArray("videos"), "id", req.param("videoId"));
        if (video == null) {
            return Reply.error(1, "视频不存在");
        }
        video.addProperty("viewnum", Lists.number(video, "viewnum", 0) + 1);
        return Reply.ok();
    }

    /** ArticleListBean of the exclusive items. */
    static Reply exclusiveList(Request req) {
        return Reply.data(page(req, req.area("home").getAsJsonArray("exclusives")));
    }

    /** AuthorArticleListBean: Data paged; the column authors (uid, face, lstitle) in Data1 on the first page. */
    static Reply authorArticleList(Request req) {
        JsonObject home = req.area("home");
        JsonObject o = list("Data", page(req, home.getAsJsonArray("columnArticles")));
        if (req.intParam("pageNo", 1) == 1) {
            JsonArray authors = new JsonArray();
            for (JsonElement e : req.area("content").getAsJsonArray("authors")) {
                authors.add(Lists.pick(e.getAsJsonObject(), "uid", "face", "lstitle"));
            }
            o.add("Data1", authors);
        }
        return Reply.json(o);
    }

    /** {"Code":0,"Data":[{"title":..}]}, the first "top" keywords. */
    static Reply hotSearch(Request req) {
        JsonArray data = new JsonArray();
        for (JsonElement word : Lists.page(req.area("home").getAsJsonArray("hotSearch"), 0, req.intParam("top", 10))) {
            JsonObject o = new JsonObject();
            o.addProperty("title", word.getAsString());
            data.add(o);
        }
        return Reply.data(data);
    }
}
