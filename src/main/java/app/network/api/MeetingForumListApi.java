/*
 * Retrofit GET endpoint fetching one page of forums for the meeting mid, with a string page number
 * and an int size.
 */
package app.network.api;

import com.beldevo.client.network.domain.bean.v2.MeetingForumListBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MeetingForumListApi {
	
	@GET("api/beldevo/S_MeetingForumList")
	Call<MeetingForumListBean> getMeetingForumList(@Query("pageNo") String pageNo, @Query("pageSize") int pageSize, @Query("mid") String mid);

}
