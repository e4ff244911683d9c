/*
 * Declares a Retrofit GET to api/bizportal/L_PresentationDetail that sends id and userid and
 * parses PresentationDetailBean.
 */
package app.net.request;

import com.beldevo.client.network.domain.bean.PresentationDetailBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PresentationDetailApi {

    @GET("api/bizportal/L_PresentationDetail")
    Call<PresentationDetailBean> fetchPresentationDetail(@Query("id") String id, @Query("userid") String userId);
}
