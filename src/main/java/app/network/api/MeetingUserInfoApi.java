/*
 * Retrofit GET endpoint that looks up a user's meeting information from the meeting id mid and a
 * mobile number.
 */
package app.network.api;

import com.beldevo.client.network.domain.bean.v2.MeetingUserInfoBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MeetingUserInfoApi {
	
	@GET("api/beldevo/S_MeetingUserInfo")
	Call<MeetingUserInfoBean> getMeetingUserInfo(@Query("mid") String mid, @Query("mobile") String mobile);

}
