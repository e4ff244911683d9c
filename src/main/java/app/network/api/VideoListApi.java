/*
 * Retrofit GET endpoint fetching one page of videos for a Key and a columns value, with a string
 * page number.
 */
package app.network.api;

import com.beldevo.client.network.domain.bean.v2.VideoListBeanV2;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VideoListApi {

    @GET("api/beldevo/S_VideoList")
    Call<VideoListBeanV2> getVideoList(@Query("pageNo") String pageNo, @Query("pageSize") int pageSize, @Query("Key") String key, @Query("columns") String columns);
}
