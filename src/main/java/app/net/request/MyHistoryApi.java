/*
 * Declares a paged Retrofit GET to api/bizportal/L_MyHistoryList for one user id and parses each
 * page into MyHistoryBean.
 */
package app.net.request;

import com.beldevo.client.network.domain.bean.MyHistoryBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MyHistoryApi {

    @GET("api/bizportal/L_MyHistoryList")
    Call<MyHistoryBean> fetchMyHistory(@Query("userid") String userid, @Query("pageNo") String pageNo, @Query("pageSize") int pageSize);
}
