/*
 * Declares a Retrofit GET to api/bizportal/SsVideoDetail that sends id and userid and parses the
 * body into VideoDetailBean.
 */
package app.net.request;

import com.beldevo.client.network.domain.bean.VideoDetailBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VideoDetailApi {

    @GET("api/bizportal/SsVideoDetail")
    Call<VideoDetailBean> fetchVideoDetail(@Query("id") String id, @Query("userid") String userid);
}
