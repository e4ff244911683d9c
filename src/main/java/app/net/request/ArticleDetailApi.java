/*
 * Declares a Retrofit GET for one article that sends the article id and the caller's user id, the
 * latter under the query name userid.
 */
package app.net.request;

import com.beldevo.client.network.domain.bean.ArticleDetailBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ArticleDetailApi {

    @GET("api/bizportal/L_ArticleDetail")
    Call<ArticleDetailBean> fetchArticleDetail(@Query("id") String id, @Query("userid") String userId);
}
