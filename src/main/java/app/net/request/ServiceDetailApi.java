/*
 * Declares a Retrofit GET to api/bizportal/L_ServerDetail that sends id and userid and parses
 * ServiceDetailBean.
 */
package app.net.request;

import com.beldevo.client.network.domain.bean.ServiceDetailBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ServiceDetailApi {

    @GET("api/bizportal/L_ServerDetail")
    Call<ServiceDetailBean> fetchServiceDetail(@Query("id") String id, @Query("userid") String userId);
}
