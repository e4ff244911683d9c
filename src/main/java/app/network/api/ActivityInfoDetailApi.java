/*
 * Retrofit GET endpoint that loads one activity's detail by its id query parameter.
 */
package app.network.api;

import com.beldevo.client.network.domain.bean.v2.ActivityInfoDetailBeanV2;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ActivityInfoDetailApi {
	
	@GET("api/beldevo/S_Activitydetail")
	Call<ActivityInfoDetailBeanV2> getActivityDetail(@Query("id") String id);

}
