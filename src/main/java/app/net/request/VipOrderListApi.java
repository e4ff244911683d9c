/*
 * Declares a Retrofit GET to api/bizportal/VIP_Order_List filtered by user id and type. The page
 * number goes out as lower-case pageno, and no page size is sent.
 */
package app.net.request;

import com.beldevo.client.vip.http.bean.VipOrderListBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VipOrderListApi {

    @GET("api/bizportal/VIP_Order_List")
    Call<VipOrderListBean> fetchVipOrderList(@Query("userid") String userId, @Query("type") String type,
                                                @Query("pageno") String pageno);
}
