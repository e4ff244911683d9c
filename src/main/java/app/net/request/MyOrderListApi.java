/*
 * Declares a paged Retrofit GET to api/bizportal/MyOrderList for one user id. It is separate from
 * VipOrderListApi, which uses different parameter names.
 */
package app.net.request;

import com.beldevo.client.network.domain.bean.MyOrderBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MyOrderListApi {

    @GET("api/bizportal/MyOrderList")
    Call<MyOrderBean> fetchMyOrderList(@Query("userid") String userid, @Query("pageNo") String pageNo, @Query("pageSize") int pageSize);
}
