/*
 * Retrofit GET endpoint fetching one page of activities filtered by atype, with a string page
 * number and an int page size.
 */
package app.network.api;

import com.beldevo.client.network.domain.bean.v2.ActivityInfoListBeanV2;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ActivityListApi {
	
	@GET("api/beldevo/S_ActivityList")
	Call<ActivityInfoListBeanV2> getActivityList(@Query("pageNo") String pageNo, @Query("pageSize") int pageSize, @Query("atype") String atype);

}
