/*
 * Declares a Retrofit GET to api/bizportal/VIP_Product_Detail that sends only id, with no user id,
 * and parses VipProductDetailBean.
 */
package app.net.request;

import com.beldevo.client.vip.http.bean.VipProductDetailBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VipProductDetailApi {

    @GET("api/bizportal/VIP_Product_Detail")
    Call<VipProductDetailBean> fetchVipProductDetail(@Query("id") String id);
}
