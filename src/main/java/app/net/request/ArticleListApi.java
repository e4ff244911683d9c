/*
 * Declares a paged Retrofit GET to api/bizportal/ArticleList filtered by type. DongListApi calls
 * this same path but parses the body into DongListBean.
 */
package app.net.request;

import com.beldevo.client.network.domain.bean.ArticleListBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ArticleListApi {

    @GET("api/bizportal/ArticleList")
    Call<ArticleListBean> fetchArticleList(@Query("type") String type, @Query("pageNo") String pageNo, @Query("pageSize") int pageSize);
}
