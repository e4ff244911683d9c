/*
 * Declares a paged Retrofit GET to api/bizportal/SearchAuthor using the lower-case query name key.
 * Like FollowListApi, it parses MyForceBean.
 */
package app.net.request;

import com.beldevo.client.network.domain.bean.MyForceBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SearchAuthorApi {

    @GET("api/bizportal/SearchAuthor")
    Call<MyForceBean> fetchSearchAuthor(@Query("key") String key, @Query("pageNo") String pageNo, @Query("pageSize") int pageSize);
}
