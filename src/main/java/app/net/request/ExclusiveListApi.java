/*
 * Declares a paged Retrofit GET to api/bizportal/S_ExclusiveList whose body is parsed with
 * ArticleListBean, the type ArticleListApi also uses.
 */
package app.net.request;

import com.beldevo.client.network.domain.bean.ArticleListBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ExclusiveListApi {

    @GET("api/bizportal/S_ExclusiveList")
    Call<ArticleListBean> fetchExclusiveList(@Query("pageNo") String pageNo, @Query("pageSize") int pageSize);
}
