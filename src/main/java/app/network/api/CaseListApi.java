/*
 * Retrofit GET endpoint fetching one page of cases filtered by yetai and topic, with a string page
 * number and an int size.
 */
package app.network.api;

import com.beldevo.client.network.domain.bean.v2.CaseListBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CaseListApi {
	
	@GET("api/beldevo/S_CaseList")
	Call<CaseListBean> getCaseList(@Query("pageNo") String pageNo, @Query("pageSize") int pageSize, @Query("yetai") String yetai, @Query("topic") String topic);

}
