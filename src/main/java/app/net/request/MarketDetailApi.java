/*
 * Declares a Retrofit GET to api/bizportal/L_ProjectDetail that sends id and userid and parses the
 * body into MarketDetailBean.
 */
package app.net.request;

import com.beldevo.client.network.domain.bean.MarketDetailBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MarketDetailApi {

    @GET("api/bizportal/L_ProjectDetail")
    Call<MarketDetailBean> fetchMarketDetail(@Query("id") String id, @Query("userid") String userid);
}
