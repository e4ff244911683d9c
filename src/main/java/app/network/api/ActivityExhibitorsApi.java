/*
 * Retrofit GET endpoint fetching one page of an activity's exhibitors, keyed by aid, with a string
 * page number and an int page size.
 */
package app.network.api;

import com.beldevo.client.network.domain.bean.v2.ActivityExhibitorsListBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ActivityExhibitorsApi {
	
	@GET("api/beldevo/S_ActivityExhibitorsList")
	Call<ActivityExhibitorsListBean> getExhibitorList(@Query("pageNo") String pageNo, @Query("pageSize") int pageSize, @Query("aid") String aid);

}
