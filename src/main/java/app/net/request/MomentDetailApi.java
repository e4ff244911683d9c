/*
 * Declares a Retrofit GET to api/bizportal/SsQuanziDetail that sends id and userid and parses the
 * body into MomentDetailBean.
 */
package app.net.request;

import com.beldevo.client.network.domain.bean.MomentDetailBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MomentDetailApi {

    @GET("api/bizportal/SsQuanziDetail")
    Call<MomentDetailBean> fetchMomentDetail(@Query("id") String id, @Query("userid") String userid);
}
