/*
 * Retrofit GET endpoint loading one video's detail by id, and also sending the user id and a
 * columns value.
 */
package app.network.api;

import com.beldevo.client.network.domain.bean.v2.VideoDetailBeanV2;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VideoDetailApi {
	
	@GET("api/beldevo/S_VideoDetail")
	Call<VideoDetailBeanV2> getVideoDetail(@Query("id") String id, @Query("userid") String userId, @Query("columns") String columns);

}
