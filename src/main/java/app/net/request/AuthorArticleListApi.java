/*
 * Declares a paged Retrofit GET to api/bizportal/S_AuthorArticleList that sends only pageNo and
 * pageSize, with no user id or filter.
 */
package app.net.request;

import com.beldevo.client.network.domain.bean.AuthorArticleListBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AuthorArticleListApi {

    @GET("api/bizportal/S_AuthorArticleList")
    Call<AuthorArticleListBean> fetchAuthorArticleList(@Query("pageNo") String pageNo, @Query("pageSize") int pageSize);
}
