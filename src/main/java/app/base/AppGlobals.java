/*
 * Holds process-wide static state and constants for the app: the endpoint table built on BASE_URL,
 * event ids, paging sizes, push and brand fields, counters and the HTML templates for detail
 * pages. init fills the category map and the blog channel list, then reads two HTML assets into
 * darkDetailHtml and imageDetailHtml; loadDetailTemplates reads a dark template into the same two
 * fields. initDb builds the xUtils database handle once and copies it into the three handle fields
 * of AppConfig. The brand checks read the static brand field, so they return false until brand
 * holds a non-empty value.
 */
package app.base;

import android.content.Context;
import android.content.res.AssetManager;

import app.util.PrefUtils;
import app.util.StringUtils;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.beldevo.client.R;
import com.beldevo.client.entity.BlogChannel;
import com.beldevo.client.entity.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public abstract class AppGlobals {
	/**
	 * Every ApiUrls entry is this base with a path appended, so changing it moves all endpoints at
	 * once; the trailing slash is needed because no path starts with one.
	 */
	public static final String BASE_URL = "https://newapi.retailhub.example/";
	public static final String SLOGAN = "零售汇百人聚成员";

	/**
	 * 小米推送配置
	 */
	public static final String XIAOMI_APP_ID = "YOUR_XIAOMI_APP_ID";
	public static final String XIAOMI_APP_KEY = "YOUR_XIAOMI_APP_KEY";
	public static String pushRegId;
	public static String brand = null;
	public static Boolean pushBound = false;
	public static String PUSH_BIND_KEY = "HASPUSHBIND";
	public static String pushAlias;
	public static boolean pushEnabled = false;

	public static String HUAWEI_TOKEN_KEY = "HuaWeiToken";

	/**
	 * Compared against the lower-cased brand, so these values must stay lower case to match.
	 */
	public static String BRAND_HUAWEI = "huawei";
	public static String BRAND_HONOR = "honor";
	public static String BRAND_XIAOMI = "xiaomi";

	/**
	 * Start empty and only ever grow: init and loadDetailTemplates append asset lines, and nothing
	 * here clears them.
	 */
	public static String darkDetailHtml = "";
	public static String imageDetailHtml = "";

	/**
	 * The initial capacities match the six categories and eleven channels that init adds.
	 */
	public static Map<String, String> categoryNames = new HashMap<>(6);
	public static List<BlogChannel> blogChannels = new ArrayList<>(11);

	/**
	 * Six colour resource ids; randomThemeColor draws an index below 6, so the array must keep at
	 * least six entries.
	 */
	public static int[] themeColors = new int[] { R.color.theme_color_1, R.color.theme_color_2, R.color.theme_color_3,
			R.color.theme_color_4, R.color.theme_color_5, R.color.theme_color_6 };

	public static long lastUpdateTime = -1;

	public static ArrayList<String> pendingIds = new ArrayList<String>();
	public static boolean initialized = false;

	public static int unreadCount = 0;
	public static int newMessageCount = 0;
	public static int cartCount = 0;
	public static int followCount = 0;

	public static String NEW_MSG_ACTION = "com.beldevo.client.newmsg";

	public static String pendingPushData = "";
	/** Comma-joined ids of the channels the user chose at login. */
	public static String channelIds = "";
	/** Set when the channels were changed, so the tabs are rebuilt on return. */
	public static boolean channelsChanged = false;
	public static boolean debugMode = false;

	/**
	 * Event ids run from 10001 to 10011 with no repeats, so a new event needs the next unused
	 * value to stay distinct.
	 */
	public interface EventIds {
		public static final int USER_LOGGED_IN = 10001;
		public static final int LOGOUT_REQUESTED = 10002;
		public static final int NICKNAME_EDITED = 10003;
		public static final int SIGNATURE_EDITED = 10004;
		public static final int USER_INFO_CHANGED = 10005;
		public static final int CHANNELS_CHANGED = 10006;
		public static final int MOMENTS_CHANGED = 10007;
		public static final int CART_COUNT_CHANGED = 10008;
		public static final int FOLLOW_COUNT_CHANGED = 10009;
		public static final int MOBILE_BOUND = 10010;
		public static final int VIDEO_CHANNELS_LOADED = 10011;
	}

	public interface VersionInfo {
		public static final String versionTag = "3_0";
		public static final String versionName = "6.0.0";
		public static final int minVersionCode = 600;
	}

	public interface ApiUrls {
		String NEWS_LIST = BASE_URL + "api/retailhub/newslist";
		String PICTURE_LIST = BASE_URL + "api/retailhub/picturelist";
		String VIDEO_LIST = BASE_URL + "api/retailhub/videolist";

		String NEWS_DETAIL = BASE_URL + "api/retailhub/newsdetail";
		String VIDEO_DETAIL = BASE_URL + "api/retailhub/videodetail";
		String PICTURE_DETAIL = BASE_URL + "api/retailhub/picturedetail";
		String REPLY_LIST = BASE_URL + "api/retailhub/replylist";
		String REPLY = BASE_URL + "api/retailhub/reply";

		String BBS_LIST = BASE_URL + "api/retailhub/bbslist";
		String BBS_DETAIL = BASE_URL + "api/retailhub/bbsdetail";

		String JOB_SEARCH = BASE_URL + "api/retailhub/jobsearch";
		String JOB_DETAIL = BASE_URL + "api/retailhub/jobdetail";

		String TRAIN_SEARCH = BASE_URL + "api/retailhub/trainsearch";
		String TRAIN_DETAIL = BASE_URL + "api/retailhub/traindetail";

		String SALARY_SEARCH = BASE_URL + "api/retailhub/salarysearch";
		String BBS_LIST_BY_USER = BASE_URL + "api/retailhub/bbslistbyuser";

		String LOGIN = BASE_URL + "api/retailhub/login";
		String REGISTERS = BASE_URL + "api/retailhub/registers";
		String GUAN_ZHU = BASE_URL + "api/retailhub/GuanZhu";

		String TOP_NEW_TEST = BASE_URL + "api/RetailHub/topnewtest";
		String NEWS_TUIJIAN_LIST = BASE_URL + "api/retailhub/newstuijianlist";
		String BBS_TUIJIAN = BASE_URL + "api/retailhub/bbstuijian";

		String HOUSE = BASE_URL + "api/retailhub/house";
		String HOUSE_LIST = BASE_URL + "api/retailhub/houselist";

		String FEEDBACK = BASE_URL + "api/retailhub/feedback";
		String PRAISE = BASE_URL + "api/retailhub/praise";

		String FRIENDS_INFO = BASE_URL + "api/retailhub/friendsinfo";
		String CHANGE_PSDS = BASE_URL + "api/retailhub/ChangePsds";
		String USER_CONFIG = BASE_URL + "api/retailhub/UserConfig";

		String FAVORITE_LIST = BASE_URL + "api/retailhub/FavoriteList";
		String SNS_LOGIN = BASE_URL + "api/retailhub/snslogin";

		String VERSION = BASE_URL + "api/retailhub/version";

		String ADVERT = BASE_URL + "api/retailhub/advert";

		String BLOGLIST = BASE_URL + "api/retailhub/bloglist";
		String BLOG_DETAIL = BASE_URL + "api/retailhub/blogdetail";
		String BLOGREPLY = BASE_URL + "api/retailhub/blogreply";

		String PUSH_LIST = BASE_URL + "api/retailhub/PushList";

		String GUAN_ZHU_LIST = BASE_URL + "api/retailhub/GuanZhuList";

		/**
		 * SEARCH_LIST, EDITINFO_UPDATE and the two ADDBBS_ entries sit directly under BASE_URL,
		 * without the api/retailhub prefix that most others use.
		 */
		String SEARCH_LIST = BASE_URL + "Search/list";
		String EDITINFO_UPDATE = BASE_URL + "editinfo/update";// 更新个人信息

		String APP_SET_TAG = BASE_URL + "api/RetailHub/AppSetTag";
		String APPAD_INFO = BASE_URL + "api/RetailHub/AppadInfo";

		String SEND_EMAILS = BASE_URL + "api/RetailHub/SendEmails";// 发送邮件
		String BLOG_LIST = BASE_URL + "api/RetailHub/BlogList";
		String TBLSTOCK_LIST = BASE_URL + "api/RetailHub/TblstockList";// 股票
		String ARTICLE_LIST = BASE_URL + "api/RetailHub/ArticleList";

		String SEARCH_AUTHOR = BASE_URL + "api/RetailHub/SearchAuthor";
		String HOT_SEARCH = BASE_URL + "api/retailhub/HotSearch";

		String ADDBBS_ADD = BASE_URL + "addbbs/add";
		String ADDBBS_REPLY = BASE_URL + "addbbs/reply";
		String NOTICE_LIST = BASE_URL + "api/RetailHub/NoticeList";
		String NOTICE_COUNT = BASE_URL + "api/RetailHub/NoticeCount";
		String NOTICE_UPDATE = BASE_URL + "api/RetailHub/NoticeUpdate";

		String TOP_NEW_ADS = BASE_URL + "api/RetailHub/TopNewAds";// 首页广告
		String TOPIC_REPLY_LIST = BASE_URL + "api/retailhub/TopicReplyList";// 话题回复列表
		String TOPIC_REPLY = BASE_URL + "api/RetailHub/TopicReply";// 话题回复
		String TOPIC_ZAN = BASE_URL + "api/retailhub/TopicZan";// 话题点赞
		String TOPIC_DEL = BASE_URL + "api/RetailHub/TopicDel";//话题删除

		String ARTICLE_DETAIL = BASE_URL + "api/RetailHub/ArticleDetail";

		String ZL_AUTHOR = BASE_URL + "api/RetailHub/ZLAuthor";

		String FANS_AND_FOLLOW = BASE_URL + "api/retailhub/FansAndFollow";// 粉丝与关注数

		String S_ZL_AUTHOR = BASE_URL + "api/RetailHub/S_ZLAuthor";// 专栏作家搜索

		String ZL_DETAIL = BASE_URL + "api/RetailHub/ZLDetail";

		String ZL_REPLY_LIST = BASE_URL + "api/retailhub/ZLReplyList";// 专栏留言

		String UP_COMMENT = BASE_URL + "api/RetailHub/UpComment";// 专栏评论

		String SS_USER_FOLLOW = BASE_URL + "api/retailhub/ssUserFollow";

		String SEND_CODES = BASE_URL + "api/RetailHub/SendCodes";
		String BLOG_REPLY_LIST = BASE_URL + "api/retailhub/blogreplylist";// 社区文章评论

		String BLOG_REPLY = BASE_URL + "api/retailhub/BlogReply";

		String ACTIVITY_INFO_LIST = BASE_URL + "api/retailhub/ActivityInfoList";

		String S_CASE_LIST = BASE_URL + "api/retailhub/S_CaseList";
		String L_SOU_PU_USER_APPLY = BASE_URL + "api/retailhub/L_SouPu_Userapply";
		// 项目名称
		String L_PROJECT_LIST = BASE_URL + "api/retailhub/L_ProjectList";
		// 公司
		String L_CNMA_COM_PRO = BASE_URL + "api/retailhub/L_CnmaComPro";
		// 部门筛选
		String L_PROJECT_DEPT = BASE_URL + "api/retailhub/L_ProjectDept";
		// 品牌筛选部门
		String L_PIN_PAI_DEPT_LIST = BASE_URL + "api/retailhub/L_PinPaiDeptList";// 品牌部门筛选

		String L_CNMA_COM = BASE_URL + "api/retailhub/L_CnmaCom";

		String L_CNMA_TYPE = BASE_URL + "api/retailhub/L_CnmaType";

		// 品牌列表
		String L_PIN_PAI_LIST = BASE_URL + "api/retailhub/L_PinPaiList";

		String L_CNMA_LIST = BASE_URL + "api/retailhub/L_CnmaList";

		// 标签
		String L_HOT_TAGS = BASE_URL + "api/retailhub/L_HotTags";

		// 标签添加
		String L_USER_TAG_ADD = BASE_URL + "api/retailhub/L_UserTagAdd";

		String L_SERVER_LIST = BASE_URL + "api/retailhub/L_ServerList";
		String L_CHECK_WX_PAY = BASE_URL + "api/retailhub/L_CheckWXPay";
		// 微信打赏支付
		String WX_REWARD = BASE_URL + "api/retailhub/WXReward";

		/**
		 * 报料模块
		 */
		// 获取报料详情
		String BAO_LIAO_DETAIL = BASE_URL + "api/retailhub/BaoLiaoDetail";

		String BAO_LIAO_LIST = BASE_URL + "api/retailhub/BaoLiaoList";

		String SS_QUANZI_PUBLISH = BASE_URL + "api/retailhub/SsQuanziPublish";

		String SS_UPLOAD_FILES = BASE_URL + "api/retailhub/SsUploadFiles";

		String SS_QUANZI_ZAN = BASE_URL + "api/retailhub/SsQuanziZan";

		String SS_QUANZI_DEL = BASE_URL + "api/retailhub/SsQuanziDel";

		String SS_P_USER_DEL_BUY_LIST = BASE_URL + "api/retailhub/ssP_UserDelBuyList";

		String SS_VIDEO_UPDATE_VIEW_NUM = BASE_URL + "api/retailhub/SsVideoUpdateViewNum";


	}

	/**
	 * 分页容量 限制常量
	 */
	public interface PageLimits {
		int MAX_PAGE_SIZE = 15;
		int DEFAULT_PAGE_SIZE = 10;
		int MIN_PAGE_SIZE = 5;
	}

	/**
	 * Creates a new Random on each call and picks an index from 0 to 5; for example, nextInt
	 * returning 2 yields R.color.theme_color_3.
	 */
	public static int randomThemeColor() {
		Random random = new Random();
		return themeColors[random.nextInt(6)];
	}

	/**
	 * Built lazily by initDb and then kept for the rest of the process; daoConfig holds the
	 * database name and version the handle was created with.
	 */
	public static DbUtils dbUtils;
	public static DbUtils.DaoConfig daoConfig;

	/**
	 * Map puts with the same keys just replace entries. Each call, however, adds eleven more
	 * channels to blogChannels and appends the asset text again.
	 */
	public static void init(Context context) {
		// Keys are category codes wrapped in pipes, such as "|6|". Codes 5 and 7 have no entry, so
		// a lookup for them returns null.
		categoryNames.put("|1|", "公开课");
		categoryNames.put("|2|", "内训");
		categoryNames.put("|3|", "会议");
		categoryNames.put("|6|", "考察");
		categoryNames.put("|4|", "研修班");
		categoryNames.put("|8|", "其他");

		// Channel ids run from 0 to 10 in list order, so a channel's index in blogChannels equals
		// its id. The first four pass 1 as the third argument and the other seven pass 0.
		blogChannels.add(new BlogChannel(0, "超市", 1));
		blogChannels.add(new BlogChannel(1, "便利店", 1));
		blogChannels.add(new BlogChannel(2, "百货店", 1));
		blogChannels.add(new BlogChannel(3, "购物中心", 1));

		blogChannels.add(new BlogChannel(4, "商业地产", 0));
		blogChannels.add(new BlogChannel(5, "药店", 0));
		blogChannels.add(new BlogChannel(6, "餐饮娱乐", 0));
		blogChannels.add(new BlogChannel(7, "服饰美妆", 0));
		blogChannels.add(new BlogChannel(8, "家居建材", 0));
		blogChannels.add(new BlogChannel(9, "网络零售", 0));
		blogChannels.add(new BlogChannel(10, "生活娱乐", 0));

		try {
			AssetManager assetManager = context.getAssets();

			// readLine drops line terminators, so the lines are joined end to end and appended to
			// whatever darkDetailHtml already holds.
			InputStream is = assetManager.open("readDetail.html");
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line;
			while ((line = br.readLine()) != null) {
				darkDetailHtml += line;
			}
			br.close();
			isr.close();
			is.close();

			is = assetManager.open("imageDetail.html");
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);

			while ((line = br.readLine()) != null) {
				imageDetailHtml += line;
			}
			br.close();
			isr.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends readDetail_dark.html and imageDetail.html to the same fields that init fills. After
	 * init has run, each field holds both texts one after the other.
	 */
	public static void loadDetailTemplates(Context context){
		try {
			AssetManager assetManager = context.getAssets();
			InputStream is = assetManager.open("readDetail_dark.html");
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line;
			while ((line = br.readLine()) != null) {
				darkDetailHtml += line;
			}
			br.close();
			isr.close();
			is.close();

			is = assetManager.open("imageDetail.html");
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);

			while ((line = br.readLine()) != null) {
				imageDetailHtml += line;
			}
			br.close();
			isr.close();
			is.close();
		}catch (IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * Can be called more than once: the config and the handle are built only while null, and the
	 * AppConfig fields are set again to the same handle.
	 */
	public static void initDb(Context context) {
		if (daoConfig == null) {
			daoConfig = new DbUtils.DaoConfig(context);
			daoConfig.setDbName("beldevo2");
			daoConfig.setDbVersion(2);
		}
		if (dbUtils == null) {
			dbUtils = DbUtils.create(daoConfig);
		}
		AppConfig.db = AppConfig.dbUtils = AppConfig.dbManager = dbUtils;

		// One-time step keyed by a preference flag. The flag is written before the drop, so the
		// User table is dropped only on the first run, and a failed drop is logged but not
		// retried.
		if (!PrefUtils.getBoolean(context, "V508", false)) {
			PrefUtils.putBoolean(context, "V508", true);
			try {
				dbUtils.dropTable(User.class);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * A null or empty brand gives false. Otherwise the brand is lower-cased and matched exactly,
	 * so "HONOR" gives true but "honor-x" gives false.
	 */
	public static boolean isHuaweiOrHonor(){
		if (StringUtils.isNullOrEmpty(brand)) {
			return false;
		} else {
			if (BRAND_HUAWEI.equals(brand.toLowerCase())) {
				return true;
			} else if (BRAND_HONOR.equals(brand.toLowerCase())) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Huawei or Honor: the device gets its pushes from the vendor's service.
	 */
	public static boolean isVendorPushDevice() {
		return isHuaweiOrHonor();
	}

	/**
	 * Xiaomi: the device gets its pushes from the system push service.
	 */
	public static boolean isSystemPushDevice() {
		return isXiaomi();
	}

	/**
	 * Follows the same rules as isHuaweiOrHonor but with the single BRAND_XIAOMI value; for
	 * example, "XiaoMi" gives true.
	 */
	public static boolean isXiaomi(){
		if (StringUtils.isNullOrEmpty(brand)) {
			return false;
		} else {
			if (BRAND_XIAOMI.equals(brand.toLowerCase())) {
				return true;
			} else{
				return false;
			}
		}
	}
}
