/*
 * Declares a paged Retrofit GET to api/bizportal/SsVideoGetList with a value sent under the
 * capitalised query name Key.
 */
package app.net.request;

import com.beldevo.client.network.domain.bean.VideoListBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VideoListApi {

    @GET("api/bizportal/SsVideoGetList")
    Call<VideoListBean> fetchVideoList(@Query("pageNo") String pageNo, @Query("pageSize") int pageSize, @Query("Key") String Key);
}
