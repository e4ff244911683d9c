/*
 * Declares a paged Retrofit GET to api/bizportal/guanzhulist for one user id. It parses into
 * MyForceBean, the type SearchAuthorApi also returns.
 */
package app.net.request;

import com.beldevo.client.network.domain.bean.MyForceBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface FollowListApi {

    @GET("api/bizportal/guanzhulist")
    Call<MyForceBean> fetchFollowList(@Query("userid") String userid, @Query("pageNo") String pageNo, @Query("pageSize") int pageSize);
}
