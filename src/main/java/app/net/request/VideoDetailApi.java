package app.net.request;

import com.beldevo.client.network.domain.bean.VideoDetailBean;

import async.ApiCall;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit GET for one video's detail, keyed by id and "userid".
 */
public interface VideoDetailApi {

    @GET("api/bizportal/SsVideoDetail")
    ApiCall<VideoDetailBean> fetchVideoDetail(@Query("id") String id, @Query("userid") String userid);
}
