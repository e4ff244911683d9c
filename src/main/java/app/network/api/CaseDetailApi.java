/*
 * Retrofit GET endpoint that loads one case's detail by its id query parameter.
 */
package app.network.api;

import com.beldevo.client.network.domain.bean.v2.CaseDetailBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CaseDetailApi {
	
	@GET("api/beldevo/S_CaseDetail")
	Call<CaseDetailBean> getCaseDetail(@Query("id") String id);

}
