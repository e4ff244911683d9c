/*
 * Retrofit GET endpoint fetching one page of the slide video list for a videoID and a columns
 * value, parsed into VideoListBeanV3 instead of a V2 bean.
 */
package app.network.api;

import com.beldevo.client.network.domain.bean.v2.VideoListBeanV3;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VideoSlideListApi {

    @GET("api/beldevo/S_VideoList_Slide")
    Call<VideoListBeanV3> getVideoSlideList(@Query("pageNo") String pageNo, @Query("pageSize") int pageSize, @Query("videoID") String videoID, @Query("columns") String columns);
}
