/*
 * Declares a paged Retrofit GET for the activity list. pageNo is a String, so a null value is left
 * out of the query. pageSize is a primitive int, so it is always sent.
 */
package app.net.request;

import com.beldevo.client.network.domain.bean.ActivityInfoListBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ActivityInfoListApi {

    @GET("api/bizportal/ActivityInfoList")
    Call<ActivityInfoListBean> fetchActivityInfoList(@Query("pageNo") String pageNo,
                                                        @Query("pageSize") int pageSize);
}
