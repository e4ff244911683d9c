package app.network.api;

import com.beldevo.client.network.domain.bean.v2.CaseDetailBean;

import app.net.ApiCall;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CaseDetailApi {
	
	/**
	 * Retrofit request for the detail of a single case, selected by its id.
	 */
	@GET("api/beldevo/S_CaseDetail")
	ApiCall<CaseDetailBean> getCaseDetail(@Query("id") String id);

}
