/*
 * Runs typed HTTP requests one at a time through a single Retrofit instance and broadcasts each
 * result to every registered listener. Callers queue a RequestConfig with enqueue. dispatchNext
 * then takes the head of the queue, builds a Retrofit proxy for its target interface, picks the
 * matching endpoint method by instanceof and fills its arguments from the config's string params.
 * The busy flag stays set from the moment a call starts until notifyListeners has delivered its
 * result. notifyListeners then clears the flag and starts the next queued request. Results arrive
 * through Callback or, after one retry, through FallbackCallback, and both go through
 * dispatchResult.
 */
package app.download;

import android.text.TextUtils;

import app.net.task.RequestConfig;
import app.net.task.ResultCallback;
import app.net.request.ActivityInfoDetailApi;
import app.net.request.ActivityInfoListApi;
import app.net.request.ActivitySignApi;
import app.net.request.ArticleDetailApi;
import app.net.request.ArticleListApi;
import app.net.request.AuthorArticleListApi;
import app.net.request.CommentAddApi;
import app.net.request.CommentDelApi;
import app.net.request.DongListApi;
import app.net.request.ExclusiveListApi;
import app.net.request.FastNewsListApi;
import app.net.request.FollowListApi;
import app.net.request.GoodsDetailApi;
import app.net.request.HomePageApi;
import app.net.request.MarketDetailApi;
import app.net.request.MomentDetailApi;
import app.net.request.MomentListApi;
import app.net.request.MyAddressListApi;
import app.net.request.MyFavoriteListApi;
import app.net.request.MyHistoryApi;
import app.net.request.MyOrderListApi;
import app.net.request.PinPaiDetailApi;
import app.net.request.PreBuyUserPhotoApi;
import app.net.request.PreRelevantApi;
import app.net.request.PreViewNumApi;
import app.net.request.PreWXRewardApi;
import app.net.request.PresentationDetailApi;
import app.net.request.PresentationListApi;
import app.net.request.ReplyListApi;
import app.net.request.SearchAuthorApi;
import app.net.request.SearchListApi;
import app.net.request.ServiceDetailApi;
import app.net.request.SubArticleListApi;
import app.net.request.SubjectDetailApi;
import app.net.request.SubjectListApi;
import app.net.request.VideoDetailApi;
import app.net.request.VideoListApi;
import app.net.request.VipCartItemShoppingApi;
import app.net.request.VipEbookDetailApi;
import app.net.request.VipEbookTuijianListApi;
import app.net.request.VipOrderListApi;
import app.net.request.VipProductDetailApi;
import app.network.api.ActivityExhibitorsApi;
import app.network.api.ActivityFileListApi;
import app.network.api.ActivityListApi;
import app.network.api.CaseDetailApi;
import app.network.api.CaseListApi;
import app.network.api.MeetingForumListApi;
import app.network.api.MeetingUserInfoApi;
import app.network.api.VideoSlideListApi;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class RequestDispatcher {

    /**
     * Base for the relative endpoint paths that the API interfaces declare; every proxy built from
     * this Retrofit instance resolves against it.
     */
    private static final String BASE_URL = "https://newapi.retailnews.example/";

    /**
     * Default page size for list endpoints. Most branches send it unchanged, and some use it only
     * when the "pageSize" param is absent or empty.
     */
    private static final int PAGE_SIZE = 15;

    /**
     * Built once in the constructor and reused for every request, so all calls share one OkHttp
     * client and one callback thread.
     */
    private Retrofit retrofit;

    /**
     * Each queued request carries its endpoint parameters in its params map. The dispatcher reads
     * those values by key and passes them as method arguments.
     */
    private ConcurrentLinkedQueue<RequestConfig> pending = new ConcurrentLinkedQueue<>();

    /**
     * Copy-on-write lets notifyListeners iterate over a snapshot while other threads add or remove
     * listeners. A listener removed during a broadcast may still receive that one result.
     */
    private CopyOnWriteArrayList<ResultCallback> listeners = new CopyOnWriteArrayList<>();

    /**
     * True while a call is in flight. Only dispatchNext sets it and only notifyListeners clears
     * it, which keeps requests strictly serial.
     */
    private AtomicBoolean busy = new AtomicBoolean(false);

    /**
     * Private, so the only instance is the one Holder creates.
     */
    private RequestDispatcher() {
        initRetrofit();
    }

    public static class Holder {
        /**
         * Created when Holder is first initialised, which the JVM does on the first getInstance
         * call. The singleton is therefore built lazily, and class-loading rules guarantee it is
         * built once.
         */
        private static RequestDispatcher INSTANCE = new RequestDispatcher();

        private Holder() {}

        public static RequestDispatcher getInstance() {
            return INSTANCE;
        }
    }

    public static RequestDispatcher getInstance() {
        return Holder.getInstance();
    }

    /**
     * Static entry used by both callback classes. It forwards to the instance's private
     * notifyListeners, which also frees the queue for the next request.
     */
    public static void dispatchResult(RequestDispatcher dispatcher, Class targetType, long requestId, Object result) {
        dispatcher.notifyListeners(targetType, requestId, result);
    }

    private void initRetrofit() {
        // OkHttp's own retry on connection failure is off, so the single retry in
        // Callback.onFailure is the only one. Each call has a 30 s overall limit on top of 20 s
        // limits for connect, read and write. The interceptor rebuilds every request with its URL
        // passed through HttpUtils.rewriteUrl before it is sent.
        OkHttpClient client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(false)
                .callTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(com.lidroid.xutils.HttpUtils.rewriteUrl(chain.request().url().toString())).build()))
                .build();
        // Gson turns response bodies into the types that each API interface declares. Callbacks
        // run on one dedicated background thread rather than the Android main thread, so listeners
        // must switch threads themselves before touching views.
        retrofit = new Retrofit.Builder().client(client)
        .baseUrl(BASE_URL)
        .addConverterFactory(GsonConverterFactory.create())
        .callbackExecutor(Executors.newSingleThreadExecutor())
        .build();
    }

    /**
     * Listeners stay registered until removeListener is called. A listener added twice is called
     * twice per result, and one remove call drops only one of those entries.
     */
    public void addListener(ResultCallback callback) {
        listeners.add(callback);
    }

    /**
     * Queues the request and tries to start it at once. If another call is in flight, the request
     * waits until that call's result has been delivered.
     */
    public void enqueue(RequestConfig requestConfig) {
        pending.offer(requestConfig);
        dispatchNext();
    }

    public void removeListener(ResultCallback callback) {
        listeners.remove(callback);
    }

    /**
     * Removes a request only while it is still waiting in the queue, matched by equals. A request
     * that has already been sent still runs, and its result still reaches listeners.
     */
    public void cancel(RequestConfig requestConfig) {
        pending.remove(requestConfig);
    }

    // Runs one queued request at a time; the next one starts once the current result was delivered.
    private synchronized void dispatchNext() {
        // A request enqueued now is not lost, because notifyListeners calls dispatchNext again
        // when the running call finishes.
        if (busy.get()) {
            return;
        }
        // When the queue is empty there is nothing to do, and busy stays false so the next enqueue
        // starts at once.
        RequestConfig requestConfig = pending.poll();
        if (requestConfig == null) {
            return;
        }
        Call call = null;

        // Retrofit builds a proxy that implements only the config's target interface, so at most
        // one instanceof branch below matches. The target type must be a Retrofit service
        // interface, or create throws.
        Object api = retrofit.create(requestConfig.getTargetType());

        // Each branch reads its params by fixed keys, and a missing key passes null as that
        // argument. Example: a HomePageApi config with pageNo "2" and no userid calls
        // fetchHomePage("2", 15, null).
        if (api instanceof HomePageApi) {
            call = ((HomePageApi) api).fetchHomePage(requestConfig.getParams().get("pageNo"), PAGE_SIZE, requestConfig.getParams().get("userid"));
        } else if(api instanceof SubjectListApi) {
            call = ((SubjectListApi) api).fetchSubjectList(requestConfig.getParams().get("pageNo"), PAGE_SIZE, requestConfig.getParams().get("key"));
        } else if(api instanceof ActivityInfoListApi) {
            call = ((ActivityInfoListApi) api).fetchActivityInfoList(requestConfig.getParams().get("pageNo"), PAGE_SIZE);
        } else if(api instanceof ActivityListApi) {
            call = ((ActivityListApi) api).getActivityList(requestConfig.getParams().get("pageNo"), PAGE_SIZE, requestConfig.getParams().get("atype"));
        } else if(api instanceof ActivityExhibitorsApi) {
            call = ((ActivityExhibitorsApi) api).getExhibitorList(requestConfig.getParams().get("pageNo"), PAGE_SIZE, requestConfig.getParams().get("id"));
        } else if(api instanceof ActivityFileListApi) {
            call = ((ActivityFileListApi) api).getFileList(requestConfig.getParams().get("pageNo"), PAGE_SIZE, requestConfig.getParams().get("id"));
        } else if(api instanceof MeetingForumListApi) {
            call = ((MeetingForumListApi) api).getMeetingForumList(requestConfig.getParams().get("pageNo"), PAGE_SIZE, requestConfig.getParams().get("id"));
        } else if(api instanceof CaseListApi) {
            // Two filter values, "yetai" and "topic", are passed alongside the page; either may be
            // null if the caller left it out.
            call = ((CaseListApi) api).getCaseList(requestConfig.getParams().get("pageNo"), PAGE_SIZE, requestConfig.getParams().get("yetai"), requestConfig.getParams().get("topic"));
        } else if(api instanceof ArticleDetailApi) {
            call = ((ArticleDetailApi) api).fetchArticleDetail(requestConfig.getParams().get("id"), requestConfig.getParams().get("userid"));
        } else if(api instanceof ReplyListApi) {
            // This branch has no fallback for page size, so the "pageSize" parameter must hold a
            // number. A missing or empty value makes parseInt throw.
            call = ((ReplyListApi) api).fetchReplyList(requestConfig.getParams().get("id"), requestConfig.getParams().get("type"), requestConfig.getParams().get("pageNo"), Integer.parseInt(requestConfig.getParams().get("pageSize")));
        } else if(api instanceof PresentationListApi) {
            call = ((PresentationListApi) api).fetchPresentationList(requestConfig.getParams().get("pageNo"), PAGE_SIZE, requestConfig.getParams().get("key"));
        } else if(api instanceof PresentationDetailApi) {
            call = ((PresentationDetailApi) api).fetchPresentationDetail(requestConfig.getParams().get("id"), requestConfig.getParams().get("userid"));
        } else if(api instanceof CaseDetailApi) {
            call = ((CaseDetailApi) api).getCaseDetail(requestConfig.getParams().get("id"));
        } else if(api instanceof MeetingUserInfoApi) {
            call = ((MeetingUserInfoApi) api).getMeetingUserInfo(requestConfig.getParams().get("id"), requestConfig.getParams().get("mobile"));
        } else if(api instanceof VipEbookDetailApi) {
            call = ((VipEbookDetailApi) api).fetchVipEbookDetail(requestConfig.getParams().get("id"), requestConfig.getParams().get("userid"));
        } else if(api instanceof VipProductDetailApi) {
            call = ((VipProductDetailApi) api).fetchVipProductDetail(requestConfig.getParams().get("id"));
        } else if(api instanceof VipEbookTuijianListApi) {
            call = ((VipEbookTuijianListApi) api).fetchVipEbookTuijianList(requestConfig.getParams().get("id"), requestConfig.getParams().get("userid"));
        } else if(api instanceof PreBuyUserPhotoApi) {
            call = ((PreBuyUserPhotoApi) api).fetchPreBuyUserPhoto(requestConfig.getParams().get("id"));
        } else if(api instanceof PreRelevantApi) {
            call = ((PreRelevantApi) api).fetchPreRelevant(requestConfig.getParams().get("industryInt"), requestConfig.getParams().get("label"), requestConfig.getParams().get("preid"));
        } else if(api instanceof CommentAddApi) {
            // All ten arguments are read straight from params, and nothing here checks that any of
            // them, such as content or userid, is present.
            call = ((CommentAddApi) api).fetchCommentAdd(requestConfig.getParams().get("id"), requestConfig.getParams().get("type"), requestConfig.getParams().get("userid"), requestConfig.getParams().get("content"), requestConfig.getParams().get("nickname"), requestConfig.getParams().get("replyId"), requestConfig.getParams().get("ruserid"), requestConfig.getParams().get("rname"), requestConfig.getParams().get("rcontent"), requestConfig.getParams().get("ip"));
        } else if(api instanceof PreViewNumApi) {
            call = ((PreViewNumApi) api).fetchPreViewNum(requestConfig.getParams().get("id"));
        } else if(api instanceof PreWXRewardApi) {
            // Every payment field is passed as the raw string from params, "totalfee" included. No
            // parsing happens here, so the format is whatever the caller stored.
            call = ((PreWXRewardApi) api).fetchPreWXReward(requestConfig.getParams().get("drawee"), requestConfig.getParams().get("drawname"), requestConfig.getParams().get("trade_type"), requestConfig.getParams().get("payee"), requestConfig.getParams().get("payname"), requestConfig.getParams().get("totalfee"), requestConfig.getParams().get("objectId"), requestConfig.getParams().get("cmtype"));
        } else if(api instanceof ActivitySignApi) {
            call = ((ActivitySignApi) api).fetchActivitySign(requestConfig.getParams().get("totalfee"), requestConfig.getParams().get("trade_type"), requestConfig.getParams().get("drawee"), requestConfig.getParams().get("drawname"), requestConfig.getParams().get("payee"), requestConfig.getParams().get("payname"), requestConfig.getParams().get("signnum"), requestConfig.getParams().get("company"), requestConfig.getParams().get("name"), requestConfig.getParams().get("email"), requestConfig.getParams().get("mobile"), requestConfig.getParams().get("objectId"), requestConfig.getParams().get("cmtype"), requestConfig.getParams().get("forumStr"));
        } else if(api instanceof SubjectDetailApi) {
            call = ((SubjectDetailApi) api).fetchSubjectDetail(requestConfig.getParams().get("id"), requestConfig.getParams().get("userid"));
        } else if(api instanceof SubArticleListApi) {
            // Page size here is always 6 and ignores PAGE_SIZE and any "pageSize" parameter.
            call = ((SubArticleListApi) api).fetchSubArticleList(requestConfig.getParams().get("id"), requestConfig.getParams().get("key"), requestConfig.getParams().get("pageNo"), 6);
        } else if(api instanceof ArticleListApi) {
            // TextUtils.isEmpty covers both a missing and an empty "pageSize", so either one falls
            // back to 15. Any other non-numeric text makes parseInt throw. Example: "30" gives 30,
            // and "" gives 15.
            call = ((ArticleListApi) api).fetchArticleList(requestConfig.getParams().get("type"), requestConfig.getParams().get("pageNo"), TextUtils.isEmpty(requestConfig.getParams().get("pageSize")) ? PAGE_SIZE : Integer.parseInt(requestConfig.getParams().get("pageSize")));
        } else if(api instanceof ExclusiveListApi) {
            call = ((ExclusiveListApi) api).fetchExclusiveList(requestConfig.getParams().get("pageNo"), TextUtils.isEmpty(requestConfig.getParams().get("pageSize")) ? PAGE_SIZE : Integer.parseInt(requestConfig.getParams().get("pageSize")));
        } else if(api instanceof AuthorArticleListApi) {
            call = ((AuthorArticleListApi) api).fetchAuthorArticleList(requestConfig.getParams().get("pageNo"), TextUtils.isEmpty(requestConfig.getParams().get("pageSize")) ? PAGE_SIZE : Integer.parseInt(requestConfig.getParams().get("pageSize")));
        } else if(api instanceof DongListApi) {
            // The first argument is the fixed string "25" rather than a param. Page size follows
            // the same missing-or-empty fallback as above.
            call = ((DongListApi) api).fetchDongList("25", requestConfig.getParams().get("pageNo"), TextUtils.isEmpty(requestConfig.getParams().get("pageSize")) ? PAGE_SIZE : Integer.parseInt(requestConfig.getParams().get("pageSize")));
        } else if(api instanceof VideoListApi) {
            // Here only a missing key falls back to PAGE_SIZE. An empty string reaches parseInt
            // and throws NumberFormatException, and the next two branches behave the same way.
            String pageSize = requestConfig.getParams().get("pageSize");
            call = ((VideoListApi) api).fetchVideoList(requestConfig.getParams().get("pageNo"), pageSize == null ? PAGE_SIZE : Integer.parseInt(pageSize), requestConfig.getParams().get("key"));
        }  else if(api instanceof app.network.api.VideoListApi) {
            String pageSize = requestConfig.getParams().get("pageSize");
            call = ((app.network.api.VideoListApi) api).getVideoList(requestConfig.getParams().get("pageNo"), pageSize == null ? PAGE_SIZE : Integer.parseInt(pageSize), requestConfig.getParams().get("key"), requestConfig.getParams().get("columns"));
        }   else if(api instanceof VideoSlideListApi) {
            String pageSize = requestConfig.getParams().get("pageSize");
            // The item is chosen by the "vid" key here, not "id".
            call = ((VideoSlideListApi) api).getVideoSlideList(requestConfig.getParams().get("pageNo"), pageSize == null ? PAGE_SIZE : Integer.parseInt(pageSize), requestConfig.getParams().get("vid"), requestConfig.getParams().get("columns"));
        } else if(api instanceof VideoDetailApi) {
            call = ((VideoDetailApi) api).fetchVideoDetail(requestConfig.getParams().get("id"), requestConfig.getParams().get("userid"));
        }    else if(api instanceof app.network.api.VideoDetailApi) {
            call = ((app.network.api.VideoDetailApi) api).getVideoDetail(requestConfig.getParams().get("id"), requestConfig.getParams().get("userid"), requestConfig.getParams().get("columns"));
        } else if(api instanceof MyOrderListApi) {
            call = ((MyOrderListApi) api).fetchMyOrderList(requestConfig.getParams().get("userid"), requestConfig.getParams().get("pageNo"), PAGE_SIZE);
        } else if(api instanceof MyHistoryApi) {
            call = ((MyHistoryApi) api).fetchMyHistory(requestConfig.getParams().get("userid"), requestConfig.getParams().get("pageNo"), PAGE_SIZE);
        } else if(api instanceof FollowListApi) {
            call = ((FollowListApi) api).fetchFollowList(requestConfig.getParams().get("userid"), requestConfig.getParams().get("pageNo"), PAGE_SIZE);
        } else if(api instanceof SearchAuthorApi) {
            call = ((SearchAuthorApi) api).fetchSearchAuthor(requestConfig.getParams().get("key"), requestConfig.getParams().get("pageNo"), PAGE_SIZE);
        } else if(api instanceof CommentDelApi) {
            call = ((CommentDelApi) api).fetchCommentDel(requestConfig.getParams().get("id"), requestConfig.getParams().get("userid"));
        } else if(api instanceof MomentListApi) {
            // "refreshCache" is passed through as the raw string from params, and null when
            // absent.
            call = ((MomentListApi) api).fetchMomentList(requestConfig.getParams().get("type"), requestConfig.getParams().get("userid"),  requestConfig.getParams().get("refreshCache"), requestConfig.getParams().get("pageNo"), PAGE_SIZE);
        } else if(api instanceof MomentDetailApi) {
            call = ((MomentDetailApi) api).fetchMomentDetail(requestConfig.getParams().get("id"), requestConfig.getParams().get("userid"));
        } else if(api instanceof MyFavoriteListApi) {
            call = ((MyFavoriteListApi) api).fetchMyFavoriteList(requestConfig.getParams().get("userid"), requestConfig.getParams().get("pageNo"), PAGE_SIZE);
        } else if(api instanceof MyAddressListApi) {
            call = ((MyAddressListApi) api).fetchMyAddressList(requestConfig.getParams().get("userid"));
        } else if(api instanceof VipCartItemShoppingApi) {
            call = ((VipCartItemShoppingApi) api).fetchVipCartItemShopping(requestConfig.getParams().get("userid"));
        } else if(api instanceof VipOrderListApi) {
            // Reads the page from the "pageno" key, all lower case, and sends no page size.
            call = ((VipOrderListApi) api).fetchVipOrderList(requestConfig.getParams().get("userid"), requestConfig.getParams().get("type"), requestConfig.getParams().get("pageno"));
        } else if(api instanceof ActivityInfoDetailApi) {
            call = ((ActivityInfoDetailApi) api).fetchActivityInfoDetail(requestConfig.getParams().get("id"));
        }  else if(api instanceof app.network.api.ActivityInfoDetailApi) {
            call = ((app.network.api.ActivityInfoDetailApi) api).getActivityDetail(requestConfig.getParams().get("id"));
        }else if(api instanceof SearchListApi) {
            call = ((SearchListApi) api).fetchSearchList(requestConfig.getParams().get("pageNo"), PAGE_SIZE, requestConfig.getParams().get("key"));
        } else if(api instanceof FastNewsListApi) {
            call = ((FastNewsListApi) api).fetchFastNewsList(requestConfig.getParams().get("pageNo"), PAGE_SIZE);
        } else if(api instanceof PinPaiDetailApi) {
            call = ((PinPaiDetailApi) api).fetchPinPaiDetail(requestConfig.getParams().get("id"), requestConfig.getParams().get("userid"));
        } else if(api instanceof MarketDetailApi) {
            call = ((MarketDetailApi) api).fetchMarketDetail(requestConfig.getParams().get("id"), requestConfig.getParams().get("userid"));
        } else if(api instanceof GoodsDetailApi) {
            call = ((GoodsDetailApi) api).fetchGoodsDetail(requestConfig.getParams().get("id"), requestConfig.getParams().get("userid"));
        } else if(api instanceof ServiceDetailApi) {
            call = ((ServiceDetailApi) api).fetchServiceDetail(requestConfig.getParams().get("id"), requestConfig.getParams().get("userid"));
        }


        // busy is set before enqueue so that a concurrent enqueue cannot start a second call, and
        // only the result delivery in notifyListeners clears it. If no branch matched, call stays
        // null and nothing is sent. The config has already been polled from the queue by then, and
        // busy is left false.
        if (call != null) {
            busy.set(true);
            call.enqueue(new Callback(this, requestConfig));
        }
    }

    /**
     * The targetType and requestId come from the finished request's config, so listeners can tell
     * which request a result belongs to. The result may be null.
     */
    private void notifyListeners(Class targetType, long requestId, Object result) {
        // Runs on Retrofit's callback thread. Every listener sees every result and must check
        // targetType and requestId to find its own.
        for (ResultCallback callback : listeners) {
            callback.onResult(targetType, requestId, result);
        }
        // Cleared only after all listeners have run, so the next request cannot start before this
        // result has been delivered.
        busy.set(false);
        // Starts the next queued request, if any, from the callback thread. dispatchNext is
        // synchronized, so this cannot overlap an enqueue from another thread.
        dispatchNext();
    }

}
