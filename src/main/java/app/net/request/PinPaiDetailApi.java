/*
 * Declares a Retrofit GET to api/bizportal/L_PinPaiDetail that sends id and userid and parses
 * PinPaiDetailBean.
 */
package app.net.request;

import com.beldevo.client.network.domain.bean.PinPaiDetailBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PinPaiDetailApi {

    @GET("api/bizportal/L_PinPaiDetail")
    Call<PinPaiDetailBean> fetchPinPaiDetail(@Query("id") String id, @Query("userid") String userid);
}
