/*
 * Turns server replies, already parsed into org.json objects, into entity objects and lists of
 * them, with one shared Gson doing the field mapping. Single-entity readers take the object under
 * "EntityObject" (one ad reader uses "Data"), turn it back into text with toString and hand it to
 * Gson. List readers walk an array under "Data" (headlines under "Data1") and convert each element
 * through a private helper for that type, keeping non-null results in array order. A few accessors
 * read status keys such as "Code", "Msg", "flag", "Count" and "NewID" directly, without Gson. The
 * Gson instance is the only shared state, and no method depends on another having been called
 * first.
 */
package app.json;

import com.google.gson.Gson;
import com.beldevo.client.bean.AdvInfo;
import com.beldevo.client.bean.TitleStr;
import com.beldevo.client.entity.ActivityInfo;
import com.beldevo.client.entity.Advert;
import com.beldevo.client.entity.Attention;
import com.beldevo.client.entity.Author;
import com.beldevo.client.entity.Baoliao;
import com.beldevo.client.entity.Blog;
import com.beldevo.client.entity.BlogDetail;
import com.beldevo.client.entity.BlogReply;
import com.beldevo.client.entity.Comment;
import com.beldevo.client.entity.Friend;
import com.beldevo.client.entity.FriendThread;
import com.beldevo.client.entity.GeneralNews;
import com.beldevo.client.entity.HeadNews;
import com.beldevo.client.entity.HouseInfo;
import com.beldevo.client.entity.HouseNews;
import com.beldevo.client.entity.HouseThread;
import com.beldevo.client.entity.InfoDetail;
import com.beldevo.client.entity.Job;
import com.beldevo.client.entity.JobDetail;
import com.beldevo.client.entity.MyNotice;
import com.beldevo.client.entity.PictureDetail;
import com.beldevo.client.entity.PictureNews;
import com.beldevo.client.entity.PushNews;
import com.beldevo.client.entity.RelateNews;
import com.beldevo.client.entity.SearchNews;
import com.beldevo.client.entity.SearchResult;
import com.beldevo.client.entity.SpecialColumnDetail;
import com.beldevo.client.entity.SpecialColumnNews;
import com.beldevo.client.entity.TagNews;
import com.beldevo.client.entity.Tblstock;
import com.beldevo.client.entity.ThreadDetail;
import com.beldevo.client.entity.TopNews;
import com.beldevo.client.entity.Train;
import com.beldevo.client.entity.TrainDetail;
import com.beldevo.client.entity.User;
import com.beldevo.client.entity.VedioNews;
import com.beldevo.client.entity.VideoDetail;
import com.beldevo.client.entity.WeixinPay;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used only through static methods. Each reader takes one kind of reply: a JSONObject for every
 * method except the related-news pair, which take raw array text.
 */
public class EntityJsonParser {
    /**
     * Shared by every converter in the class. Gson instances are thread-safe, so parses running on
     * different threads can share this one. Gson fills entity fields by field name, or by a name
     * the entity class declares for it. A key the entity does not match is ignored, and a field
     * with no matching key keeps its default, so no error is raised here in either case.
     */
    private static Gson gson = new Gson();

    /**
     * Per-element helper for parseCommentList. A type mismatch, such as an object where the entity
     * expects a number, raises Gson's unchecked JsonSyntaxException. That exception is not a
     * JSONException, so it passes through the callers' throws clause and must be caught separately
     * if needed.
     */
    private static Comment parseComment(String json) {
        return gson.fromJson(json, Comment.class);
    }

    /**
     * Detail readers share this shape: the entity sits under "EntityObject", is re-serialized and
     * then mapped by Gson. For example, {"Code":0,"EntityObject":{...}} yields the mapped
     * TrainDetail. A reply without "EntityObject", or with null or an array there, throws
     * JSONException from getJSONObject before Gson runs.
     */
    public static TrainDetail parseTrainDetail(JSONObject json) throws JSONException {
        // A null reply becomes a checked JSONException rather than a NullPointerException, so
        // callers can handle it in the same catch as a malformed reply.
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONObject object = json.getJSONObject("EntityObject");
        // The round trip through text lets Gson rather than org.json do the field mapping. The
        // cost is that the same data is parsed twice: once by the caller into a JSONObject and
        // once here.
        return gson.fromJson(object.toString(), TrainDetail.class);
    }

    /**
     * List readers share this shape: take the array under "Data", convert each element through the
     * matching private helper and keep the results in array order. An empty array gives an empty
     * list, never null. A missing "Data" key, or a value there that is not an array, throws
     * JSONException.
     */
    public static List<Comment> parseCommentList(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONArray array = json.getJSONArray("Data");

        List<Comment> commentList = new ArrayList<Comment>();
        // getJSONObject throws when an element is not an object, for example a bare number or null
        // inside the array. One such element therefore fails the whole list instead of being
        // skipped.
        for (int i = 0, size = array.length(); i < size; i++) {
            JSONObject obj = array.getJSONObject(i);
            Comment item = parseComment(obj.toString());
            // The null check only drops elements that Gson maps to null. It does not catch Gson's
            // exceptions, so a malformed element still aborts the whole list.
            if (item != null) {
                commentList.add(item);
            }
        }
        return commentList;
    }

    /**
     * Elements go through parseTrain, declared near the end of the class. A static method can be
     * called before its declaration, so moving it has no effect on this loop.
     */
    public static List<Train> parseTrainList(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONArray array = json.getJSONArray("Data");

        List<Train> commentList = new ArrayList<Train>();
        for (int i = 0, size = array.length(); i < size; i++) {
            JSONObject obj = array.getJSONObject(i);
            Train item = parseTrain(obj.toString());
            if (item != null) {
                commentList.add(item);
            }
        }
        return commentList;
    }

    /**
     * Expects a single object under "Data", unlike parseAdvInfoList, which expects an array under
     * the same key. Handing this method a list reply throws JSONException, because getJSONObject
     * does not accept an array.
     */
    public static AdvInfo parseAdvInfo(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONObject object = json.getJSONObject("Data");
        return gson.fromJson(object.toString(), AdvInfo.class);
    }

    /**
     * Maps the whole "EntityObject" onto User. parseUserProfile, by contrast, fills only three
     * fields by hand.
     */
    public static User parseUser(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONObject object = json.getJSONObject("EntityObject");
        return gson.fromJson(object.toString(), User.class);
    }

    private static Friend parseFriend(String json) {
        return gson.fromJson(json, Friend.class);
    }

    private static VedioNews parseVedioNews(String json) {
        return gson.fromJson(json, VedioNews.class);
    }

    public static List<Friend> parseFriendList(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONArray array = json.getJSONArray("Data");

        List<Friend> items = new ArrayList<Friend>();
        for (int i = 0, size = array.length(); i < size; i++) {
            JSONObject obj = array.getJSONObject(i);
            Friend item = parseFriend(obj.toString());
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    public static List<VedioNews> parseVedioNewsList(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONArray array = json.getJSONArray("Data");

        List<VedioNews> vedioList = new ArrayList<VedioNews>();
        for (int i = 0, size = array.length(); i < size; i++) {
            JSONObject obj = array.getJSONObject(i);
            VedioNews item = parseVedioNews(obj.toString());
            if (item != null) {
                vedioList.add(item);
            }
        }
        return vedioList;
    }

    private static FriendThread parseFriendThread(String json) {
        return gson.fromJson(json, FriendThread.class);
    }

    /**
     * Same "EntityObject" shape as the other detail readers. It maps to VideoDetail, not to
     * VedioNews, which the video list uses.
     */
    public static VideoDetail parseVideoDetail(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONObject object = json.getJSONObject("EntityObject");
        return gson.fromJson(object.toString(), VideoDetail.class);
    }

    public static List<FriendThread> parseFriendThreadList(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONArray array = json.getJSONArray("Data");

        List<FriendThread> items = new ArrayList<FriendThread>();
        for (int i = 0, size = array.length(); i < size; i++) {
            JSONObject obj = array.getJSONObject(i);
            FriendThread item = parseFriendThread(obj.toString());
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Same "EntityObject" shape. Whatever keys the server sends are mapped onto WeixinPay by Gson,
     * with no checks on them in this method.
     */
    public static WeixinPay parseWeixinPay(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONObject object = json.getJSONObject("EntityObject");
        return gson.fromJson(object.toString(), WeixinPay.class);
    }

    /**
     * Builds the User by hand from three keys instead of through Gson, so every other field stays
     * as new User() leaves it. All three keys are required: a missing "sign", "fansCount" or
     * "followCount" throws JSONException and no User is returned. For example,
     * {"EntityObject":{"sign":"hi","fansCount":12,"followCount":3}} gives a User with sign "hi",
     * 12 fans and 3 follows.
     */
    public static User parseUserProfile(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        User user = new User();
        JSONObject object = json.getJSONObject("EntityObject");
        // Setters run in this order, so if a later key is missing, the partly filled User is
        // discarded along with the exception.
        user.setSign(object.getString("sign"));
        // getInt also accepts a number sent as a double and truncates it through intValue: 12.9
        // becomes 12.
        user.setFansCount(object.getInt("fansCount"));
        user.setFollowCount(object.getInt("followCount"));
        return user;
    }

    /**
     * Same "EntityObject" shape as the other detail readers, mapped onto InfoDetail.
     */
    public static InfoDetail parseInfoDetail(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONObject object = json.getJSONObject("EntityObject");
        return gson.fromJson(object.toString(), InfoDetail.class);
    }

    private static GeneralNews parseGeneralNews(String json) {
        return gson.fromJson(json, GeneralNews.class);
    }

    public static List<GeneralNews> parseGeneralNewsList(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONArray array = json.getJSONArray("Data");

        List<GeneralNews> items = new ArrayList<GeneralNews>();
        for (int i = 0, size = array.length(); i < size; i++) {
            JSONObject obj = array.getJSONObject(i);
            GeneralNews item = parseGeneralNews(obj.toString());
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    private static HeadNews parseHeadNews(String json) {
        return gson.fromJson(json, HeadNews.class);
    }

    /**
     * Reads headlines from "Data1", not "Data". A reply that carries only a "Data" array therefore
     * throws JSONException here.
     */
    public static List<HeadNews> parseHeadNewsList(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONArray array = json.getJSONArray("Data1");

        List<HeadNews> items = new ArrayList<HeadNews>();
        for (int i = 0, size = array.length(); i < size; i++) {
            JSONObject obj = array.getJSONObject(i);
            HeadNews item = parseHeadNews(obj.toString());
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    private static HouseInfo parseHouseInfo(String json) {
        return gson.fromJson(json, HouseInfo.class);
    }

    /**
     * Same list shape, with each "Data" element mapped onto HouseInfo by parseHouseInfo.
     */
    public static List<HouseInfo> parseHouseInfoList(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONArray array = json.getJSONArray("Data");

        List<HouseInfo> blogList = new ArrayList<HouseInfo>();
        for (int i = 0, size = array.length(); i < size; i++) {
            JSONObject obj = array.getJSONObject(i);
            HouseInfo item = parseHouseInfo(obj.toString());
            if (item != null) {
                blogList.add(item);
            }
        }
        return blogList;
    }

    private static HouseNews parseHouseNews(String json) {
        return gson.fromJson(json, HouseNews.class);
    }

    public static List<HouseNews> parseHouseNewsList(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONArray array = json.getJSONArray("Data");

        List<HouseNews> items = new ArrayList<HouseNews>();
        for (int i = 0, size = array.length(); i < size; i++) {
            JSONObject obj = array.getJSONObject(i);
            HouseNews item = parseHouseNews(obj.toString());
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    private static HouseThread parseHouseThread(String json) {
        return gson.fromJson(json, HouseThread.class);
    }

    public static List<HouseThread> parseHouseThreadList(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONArray array = json.getJSONArray("Data");

        List<HouseThread> items = new ArrayList<HouseThread>();
        for (int i = 0, size = array.length(); i < size; i++) {
            JSONObject obj = array.getJSONObject(i);
            HouseThread item = parseHouseThread(obj.toString());
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    private static Job parseJob(String jobstr) {
        return gson.fromJson(jobstr, Job.class);
    }

    /**
     * Detail counterpart of parseJobList. It maps onto JobDetail rather than onto the Job class
     * used for list elements, so the two reply shapes can carry different fields.
     */
    public static JobDetail parseJobDetail(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONObject object = json.getJSONObject("EntityObject");
        return gson.fromJson(object.toString(), JobDetail.class);
    }

    public static List<Job> parseJobList(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONArray array = json.getJSONArray("Data");

        List<Job> jobList = new ArrayList<Job>();
        for (int i = 0, size = array.length(); i < size; i++) {
            JSONObject obj = array.getJSONObject(i);
            Job item = parseJob(obj.toString());
            if (item != null) {
                jobList.add(item);
            }
        }
        return jobList;
    }

    private static MyNotice parseMyNotice(String json) {
        return gson.fromJson(json, MyNotice.class);
    }

    public static List<MyNotice> parseMyNoticeList(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONArray array = json.getJSONArray("Data");

        List<MyNotice> noticeList = new ArrayList<MyNotice>();
        for (int i = 0, size = array.length(); i < size; i++) {
            JSONObject obj = array.getJSONObject(i);
            MyNotice item = parseMyNotice(obj.toString());
            if (item != null) {
                noticeList.add(item);
            }
        }
        return noticeList;
    }

    private static PictureDetail parsePictureDetail(String json) {
        return gson.fromJson(json, PictureDetail.class);
    }

    /**
     * Maps each "Data" element onto PictureDetail. A single picture detail has no separate reader
     * here; it comes back as list elements.
     */
    public static List<PictureDetail> parsePictureDetailList(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONArray array = json.getJSONArray("Data");

        List<PictureDetail> items = new ArrayList<PictureDetail>();
        for (int i = 0, size = array.length(); i < size; i++) {
            JSONObject obj = array.getJSONObject(i);
            PictureDetail item = parsePictureDetail(obj.toString());
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * The returned string doubles as the success test: "" means success, and any other text is the
     * server's failure message. For example, {"Code":2,"Msg":"expired"} gives "expired", and
     * {"Code":0} gives "" without reading "Msg", so a success reply may omit it. A non-zero code
     * with no "Msg" throws JSONException.
     */
    public static String getErrorMessage(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        // Any non-zero value counts as failure, negative codes included. A missing "Code" throws
        // instead of being treated as success.
        int code = json.getInt("Code");
        if (code != 0) {
            return json.getString("Msg");
        } else {
            return "";
        }
    }

    private static PictureNews parsePictureNews(String json) {
        return gson.fromJson(json, PictureNews.class);
    }

    /**
     * Same rule as getErrorMessage, but for replies that use lower-case "flag" and "msg". Success
     * is still 0: {"flag":1,"msg":"x"} returns "x", and {"flag":0} returns "".
     */
    public static String getFlagMessage(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        int code = json.getInt("flag");
        if (code != 0) {
            return json.getString("msg");
        } else {
            return "";
        }

    }

    public static List<PictureNews> parsePictureNewsList(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONArray array = json.getJSONArray("Data");

        List<PictureNews> items = new ArrayList<PictureNews>();
        for (int i = 0, size = array.length(); i < size; i++) {
            JSONObject obj = array.getJSONObject(i);
            PictureNews item = parsePictureNews(obj.toString());
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Reads lower-case "code". org.json keys are case-sensitive, so a reply that only has "Code"
     * throws JSONException here and needs getResultCode instead.
     */
    public static int getCode(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        return json.getInt("code");
    }

    private static PushNews parsePushNews(String json) {
        return gson.fromJson(json, PushNews.class);
    }

    /**
     * Upper-case counterpart of getCode, for the replies whose other fields (such as "Msg",
     * "NewID" and "Data") are read by the methods around it.
     */
    public static int getResultCode(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        return json.getInt("Code");
    }

    public static List<PushNews> parsePushNewsList(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONArray array = json.getJSONArray("Data");

        List<PushNews> items = new ArrayList<PushNews>();
        for (int i = 0, size = array.length(); i < size; i++) {
            JSONObject obj = array.getJSONObject(i);
            PushNews item = parsePushNews(obj.toString());
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Reads the top-level "Count" as sent. It is not derived from any "Data" array, so it can
     * differ from the size of a list parsed from the same reply.
     */
    public static int getCount(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        return json.getInt("Count");
    }

    private static RelateNews parseRelateNewsItem(String json) {
        return gson.fromJson(json, RelateNews.class);
    }

    /**
     * Unlike getErrorMessage, this reads "Msg" whatever "Code" is, and throws JSONException when
     * the key is absent, even on a successful reply.
     */
    public static String getMsg(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        return json.getString("Msg");
    }

    /**
     * The only reader that takes raw text. The string must itself be a JSON array, such as
     * "[{...},{...}]", not a reply object holding one. A null string is rejected here before any
     * parsing.
     */
    public static List<RelateNews> parseRelateNewsList(String jobstr) throws JSONException {
        if (jobstr == null) {
            throw new JSONException("jobstr is null");
        }
        // new JSONArray throws JSONException when the text is not an array. Passing the text of a
        // whole reply object, or an empty string, therefore fails at this point.
        JSONArray array = new JSONArray(jobstr);

        List<RelateNews> items = new ArrayList<RelateNews>();
        for (int i = 0, size = array.length(); i < size; i++) {
            JSONObject obj = array.getJSONObject(i);
            RelateNews item = parseRelateNewsItem(obj.toString());
            if (item != null) {
                items.add(item);
            }
        }

        return items;
    }

    /**
     * For example, {"Code":0,"NewID":57} returns 57, while {"Code":4} returns -1 without looking
     * for "NewID". On success "NewID" is required, and its absence throws JSONException instead of
     * returning -1.
     */
    public static int getNewId(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        int code = json.getInt("Code");
        if (code == 0) {
            return json.getInt("NewID");
        }
        return -1;
    }

    private static SearchNews parseSearchNews(String json) {
        return gson.fromJson(json, SearchNews.class);
    }

    private static ActivityInfo parseActivityInfo(String json) {
        return gson.fromJson(json, ActivityInfo.class);
    }

    /**
     * Same list shape, with each "Data" element mapped onto SearchNews. parseSearchResultList
     * reads the same key into a different entity.
     */
    public static List<SearchNews> parseSearchNewsList(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONArray array = json.getJSONArray("Data");
        List<SearchNews> items = new ArrayList<SearchNews>();
        for (int i = 0, size = array.length(); i < size; i++) {
            JSONObject obj = array.getJSONObject(i);
            SearchNews item = parseSearchNews(obj.toString());
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    public static List<ActivityInfo> parseActivityInfoList(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONArray array = json.getJSONArray("Data");
        List<ActivityInfo> items = new ArrayList<ActivityInfo>();
        for (int i = 0, size = array.length(); i < size; i++) {
            JSONObject obj = array.getJSONObject(i);
            ActivityInfo item = parseActivityInfo(obj.toString());
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    private static SearchResult parseSearchResult(String json) {
        return gson.fromJson(json, SearchResult.class);
    }

    /**
     * Same Gson mapping as parseAdvInfo, but applied to one array element's text for
     * parseAdvInfoList. The two differ only in where the JSON comes from.
     */
    private static AdvInfo parseAdvInfoItem(String json) {
        return gson.fromJson(json, AdvInfo.class);
    }

    public static List<SearchResult> parseSearchResultList(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONArray array = json.getJSONArray("Data");
        List<SearchResult> blogList = new ArrayList<SearchResult>();
        for (int i = 0, size = array.length(); i < size; i++) {
            JSONObject obj = array.getJSONObject(i);
            SearchResult item = parseSearchResult(obj.toString());
            if (item != null) {
                blogList.add(item);
            }
        }
        return blogList;
    }

    /**
     * Expects "Data" as an array of ad objects. parseAdvInfo reads a single object under the same
     * key, so each method fits only one of the two reply shapes.
     */
    public static List<AdvInfo> parseAdvInfoList(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONArray array = json.getJSONArray("Data");
        List<AdvInfo> advList = new ArrayList<AdvInfo>();
        for (int i = 0, size = array.length(); i < size; i++) {
            JSONObject obj = array.getJSONObject(i);
            AdvInfo item = parseAdvInfoItem(obj.toString());
            if (item != null) {
                advList.add(item);
            }
        }
        return advList;
    }

    /**
     * Detail counterpart of parseSpecialColumnNewsList, read from "EntityObject" instead of
     * "Data".
     */
    public static SpecialColumnDetail parseSpecialColumnDetail(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONObject object = json.getJSONObject("EntityObject");
        return gson.fromJson(object.toString(), SpecialColumnDetail.class);
    }

    private static Advert parseAdvert(String json) {
        return gson.fromJson(json, Advert.class);
    }

    private static SpecialColumnNews parseSpecialColumnNews(String json) {
        return gson.fromJson(json, SpecialColumnNews.class);
    }

    /**
     * Maps each "Data" element onto Advert, a different entity from the AdvInfo that
     * parseAdvInfoList produces from the same key.
     */
    public static List<Advert> parseAdvertList(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONArray array = json.getJSONArray("Data");
        List<Advert> items = new ArrayList<Advert>();
        for (int i = 0, size = array.length(); i < size; i++) {
            JSONObject obj = array.getJSONObject(i);
            Advert item = parseAdvert(obj.toString());
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    public static List<SpecialColumnNews> parseSpecialColumnNewsList(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONArray array = json.getJSONArray("Data");
        List<SpecialColumnNews> items = new ArrayList<SpecialColumnNews>();
        for (int i = 0, size = array.length(); i < size; i++) {
            JSONObject obj = array.getJSONObject(i);
            SpecialColumnNews item = parseSpecialColumnNews(obj.toString());
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    private static Attention parseAttention(String json) {
        return gson.fromJson(json, Attention.class);
    }

    private static TagNews parseTagNews(String json) {
        return gson.fromJson(json, TagNews.class);
    }

    public static List<Attention> parseAttentionList(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONArray array = json.getJSONArray("Data");

        List<Attention> blogList = new ArrayList<Attention>();
        for (int i = 0, size = array.length(); i < size; i++) {
            JSONObject obj = array.getJSONObject(i);
            Attention item = parseAttention(obj.toString());
            if (item != null) {
                blogList.add(item);
            }
        }
        return blogList;
    }

    public static List<TagNews> parseTagNewsList(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONArray array = json.getJSONArray("Data");
        List<TagNews> advList = new ArrayList<TagNews>();
        for (int i = 0, size = array.length(); i < size; i++) {
            JSONObject obj = array.getJSONObject(i);
            TagNews item = parseTagNews(obj.toString());
            if (item != null) {
                advList.add(item);
            }
        }
        return advList;
    }

    private static Author parseAuthor(String json) {
        return gson.fromJson(json, Author.class);
    }

    private static Tblstock parseTblstock(String json) {
        return gson.fromJson(json, Tblstock.class);
    }

    /**
     * The single-author detail reuses the Author class that parseAuthorList maps list elements
     * onto, so both reply shapes fill the same fields. Keys that one shape lacks stay at their
     * defaults.
     */
    public static Author parseAuthorDetail(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONObject object = json.getJSONObject("EntityObject");
        return gson.fromJson(object.toString(), Author.class);
    }

    public static List<Tblstock> parseTblstockList(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONArray array = json.getJSONArray("Data");
        List<Tblstock> items = new ArrayList<Tblstock>();
        for (int i = 0, size = array.length(); i < size; i++) {
            JSONObject obj = array.getJSONObject(i);
            Tblstock item = parseTblstock(obj.toString());
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    public static List<Author> parseAuthorList(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONArray array = json.getJSONArray("Data");
        List<Author> items = new ArrayList<Author>();
        for (int i = 0, size = array.length(); i < size; i++) {
            JSONObject obj = array.getJSONObject(i);
            Author item = parseAuthor(obj.toString());
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * The entity is named fully qualified throughout because java.lang.Thread is visible by its
     * simple name in every Java file, and this package's Thread is never imported.
     */
    private static com.beldevo.client.entity.Thread parseThread(String json) {
        return gson.fromJson(json, com.beldevo.client.entity.Thread.class);
    }

    private static Baoliao parseBaoliao(String json) {
        return gson.fromJson(json, Baoliao.class);
    }

    private static ThreadDetail parseThreadDetail(String json) {
        return gson.fromJson(json, ThreadDetail.class);
    }

    /**
     * Reuses the Baoliao class that parseBaoliaoList maps list elements onto, read here from
     * "EntityObject".
     */
    public static Baoliao parseBaoliaoDetail(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONObject object = json.getJSONObject("EntityObject");
        return gson.fromJson(object.toString(), Baoliao.class);
    }

    /**
     * Maps each "Data" element onto ThreadDetail. This is a list of details, unlike the
     * single-object detail readers.
     */
    public static List<ThreadDetail> parseThreadDetailList(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONArray array = json.getJSONArray("Data");
        List<ThreadDetail> items = new ArrayList<ThreadDetail>();
        for (int i = 0, size = array.length(); i < size; i++) {
            JSONObject obj = array.getJSONObject(i);
            ThreadDetail item = parseThreadDetail(obj.toString());
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    public static List<Baoliao> parseBaoliaoList(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONArray array = json.getJSONArray("Data");
        List<Baoliao> items = new ArrayList<Baoliao>();
        for (int i = 0, size = array.length(); i < size; i++) {
            JSONObject obj = array.getJSONObject(i);
            Baoliao item = parseBaoliao(obj.toString());
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Same list shape. The element type must be written in full here as well, or the list would be
     * typed as java.lang.Thread.
     */
    public static List<com.beldevo.client.entity.Thread> parseThreadList(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONArray array = json.getJSONArray("Data");
        List<com.beldevo.client.entity.Thread> threadList = new ArrayList<com.beldevo.client.entity.Thread>();
        for (int i = 0, size = array.length(); i < size; i++) {
            JSONObject obj = array.getJSONObject(i);
            com.beldevo.client.entity.Thread item = parseThread(obj.toString());
            if (item != null) {
                threadList.add(item);
            }
        }
        return threadList;
    }

    private static Blog parseBlog(String json) {
        return gson.fromJson(json, Blog.class);
    }

    private static TitleStr parseTitleStr(String json) {
        return gson.fromJson(json, TitleStr.class);
    }

    public static BlogDetail parseBlogDetail(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONObject object = json.getJSONObject("EntityObject");
        return gson.fromJson(object.toString(), BlogDetail.class);
    }

    /**
     * Same list shape, with each "Data" element mapped onto TitleStr, a bean class rather than an
     * entity.
     */
    public static List<TitleStr> parseTitleStrList(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONArray array = json.getJSONArray("Data");

        List<TitleStr> titles = new ArrayList<TitleStr>();
        for (int i = 0, size = array.length(); i < size; i++) {
            JSONObject obj = array.getJSONObject(i);
            TitleStr title = parseTitleStr(obj.toString());
            if (title != null) {
                titles.add(title);
            }
        }
        return titles;
    }

    public static List<Blog> parseBlogList(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONArray array = json.getJSONArray("Data");
        List<Blog> blogList = new ArrayList<Blog>();
        for (int i = 0, size = array.length(); i < size; i++) {
            JSONObject obj = array.getJSONObject(i);
            Blog item = parseBlog(obj.toString());
            if (item != null) {
                blogList.add(item);
            }
        }
        return blogList;
    }

    private static TopNews parseTopNews(String json) {
        return gson.fromJson(json, TopNews.class);
    }

    private static BlogReply parseBlogReply(String json) {
        return gson.fromJson(json, BlogReply.class);
    }

    public static List<TopNews> parseTopNewsList(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONArray array = json.getJSONArray("Data");

        List<TopNews> items = new ArrayList<TopNews>();
        for (int i = 0, size = array.length(); i < size; i++) {
            JSONObject obj = array.getJSONObject(i);
            TopNews item = parseTopNews(obj.toString());
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Maps each "Data" element onto BlogReply, not Comment, even though the local list is named
     * after comments.
     */
    public static List<BlogReply> parseBlogReplyList(JSONObject json) throws JSONException {
        if (json == null) {
            throw new JSONException("json is null");
        }
        JSONArray array = json.getJSONArray("Data");

        List<BlogReply> commentList = new ArrayList<BlogReply>();
        for (int i = 0, size = array.length(); i < size; i++) {
            JSONObject obj = array.getJSONObject(i);
            BlogReply item = parseBlogReply(obj.toString());
            if (item != null) {
                commentList.add(item);
            }
        }
        return commentList;
    }

    /**
     * Per-element helper for parseTrainList. Like the other helpers, it is private and is reached
     * only through the list reader.
     */
    private static Train parseTrain(String json) {
        return gson.fromJson(json, Train.class);
    }

    // The names below are the ones older screens call; each reads the same reply shape as the
    // method it hands over to.

    /**
     * The logged-in user from "EntityObject", as parseUser.
     */
    public static User parseLoginUser(JSONObject json) throws JSONException {
        return parseUser(json);
    }

    /**
     * The friendsinfo reply: sign, fansCount and followCount, as parseUserProfile.
     */
    public static User parseFriendsInfo(JSONObject json) throws JSONException {
        return parseUserProfile(json);
    }

    /**
     * Returns exactly what parseFriendList returns, including an empty list for an empty "Data"
     * array.
     */
    public static List<Friend> parseFriends(JSONObject json) throws JSONException {
        return parseFriendList(json);
    }

    /**
     * Forwards to parseMyNoticeList, which reads notices from "Data" in array order.
     */
    public static List<MyNotice> parseNotices(JSONObject json) throws JSONException {
        return parseMyNoticeList(json);
    }

    /**
     * Forwards to parseVedioNewsList. Its elements are VedioNews, not the VideoDetail that
     * parseVideoDetail returns.
     */
    public static List<VedioNews> parseVideoList(JSONObject json) throws JSONException {
        return parseVedioNewsList(json);
    }

    /**
     * Overloads the private parseHeadNews(String), and Java chooses between them by argument type.
     * A JSONObject argument reaches this list reader, which reads "Data1". A String argument would
     * reach the single-item helper, which can be called only from inside the class.
     */
    public static List<HeadNews> parseHeadNews(JSONObject json) throws JSONException {
        return parseHeadNewsList(json);
    }

    /**
     * Same overload pairing: this JSONObject version returns the "Data" list, and the private
     * String version maps a single element.
     */
    public static List<PictureNews> parsePictureNews(JSONObject json) throws JSONException {
        return parsePictureNewsList(json);
    }

    /**
     * Overloads the private single-item parseTopNews(String). Outside callers can reach only this
     * list version.
     */
    public static List<TopNews> parseTopNews(JSONObject json) throws JSONException {
        return parseTopNewsList(json);
    }

    /**
     * Overloads the private parseSearchNews(String). It returns SearchNews elements, not the
     * SearchResult elements that parseSearchResultList yields from the same key.
     */
    public static List<SearchNews> parseSearchNews(JSONObject json) throws JSONException {
        return parseSearchNewsList(json);
    }

    /**
     * Overloads the private single-item helper of the same name and forwards to the "Data" list
     * reader.
     */
    public static List<SpecialColumnNews> parseSpecialColumnNews(JSONObject json) throws JSONException {
        return parseSpecialColumnNewsList(json);
    }

    /**
     * Overloads the private parseTagNews(String). Any JSONObject argument lands here and returns a
     * list.
     */
    public static List<TagNews> parseTagNews(JSONObject json) throws JSONException {
        return parseTagNewsList(json);
    }

    /**
     * Raw array text of related articles, as parseRelateNewsList.
     */
    public static List<RelateNews> parseRelateNews(String json) throws JSONException {
        return parseRelateNewsList(json);
    }

    /**
     * Forwards to parseCommentList, whose elements are mapped by the private parseComment helper.
     */
    public static List<Comment> parseComments(JSONObject json) throws JSONException {
        return parseCommentList(json);
    }

    /**
     * The new comment's "NewID" when "Code" is 0, otherwise -1, as getNewId.
     */
    public static int parseCommentId(JSONObject json) throws JSONException {
        return getNewId(json);
    }

    /**
     * "Msg" when "Code" is non-zero, "" on success, as getErrorMessage.
     */
    public static String checkError(JSONObject json) throws JSONException {
        return getErrorMessage(json);
    }

    /**
     * Another name for getErrorMessage. A caller testing for failure should compare with the empty
     * string, not with null: the success branch returns "", and org.json's getString does not
     * return null.
     */
    public static String parseError(JSONObject json) throws JSONException {
        return getErrorMessage(json);
    }

    /**
     * Returns only a failure message. When "Code" is 0 the result is "" even if "Msg" is present;
     * getMsg reads "Msg" whatever the code.
     */
    public static String parseMessage(JSONObject json) throws JSONException {
        return getErrorMessage(json);
    }

    /**
     * "Code" of the reply, as getResultCode.
     */
    public static int getStatusCode(JSONObject json) throws JSONException {
        // Reads upper-case "Code", unlike getCode, which reads "code".
        return getResultCode(json);
    }
}
