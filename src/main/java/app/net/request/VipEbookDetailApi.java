/*
 * Declares a Retrofit GET to api/bizportal/VIP_EbookDetail that sends id and userid and parses
 * VipEbookDetailBean.
 */
package app.net.request;

import com.beldevo.client.vip.http.bean.VipEbookDetailBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VipEbookDetailApi {

    @GET("api/bizportal/VIP_EbookDetail")
    Call<VipEbookDetailBean> fetchVipEbookDetail(@Query("id") String id, @Query("userid") String userId);
}
