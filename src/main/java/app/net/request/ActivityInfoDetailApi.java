/*
 * Declares a Retrofit GET to api/bizportal/ActivityInfoDetail that sends one id query parameter
 * and parses the body into ActivityInfoDetailBean.
 */
package app.net.request;

import com.beldevo.client.network.domain.bean.ActivityInfoDetailBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ActivityInfoDetailApi {

    @GET("api/bizportal/ActivityInfoDetail")
    Call<ActivityInfoDetailBean> fetchActivityInfoDetail(@Query("id") String id);
}
