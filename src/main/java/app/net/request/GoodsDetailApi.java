/*
 * Declares a Retrofit GET to api/bizportal/L_CnmaDetail that sends id and userid and parses the
 * body into GoodsDetailBean.
 */
package app.net.request;

import com.beldevo.client.network.domain.bean.GoodsDetailBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GoodsDetailApi {

    @GET("api/bizportal/L_CnmaDetail")
    Call<GoodsDetailBean> fetchGoodsDetail(@Query("id") String id, @Query("userid") String userId);
}
