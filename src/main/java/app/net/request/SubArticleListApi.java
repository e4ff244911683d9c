/*
 * Declares a paged Retrofit GET to api/bizportal/L_SubArticleList for one subid. It adds a value
 * sent under the capitalised query name Key.
 */
package app.net.request;

import com.beldevo.client.network.domain.bean.SubArticleListBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SubArticleListApi {

    @GET("api/bizportal/L_SubArticleList")
    Call<SubArticleListBean> fetchSubArticleList(@Query("subid") String subid, @Query("Key") String Key, @Query("pageNo") String pageNo, @Query("pageSize") int pageSize);
}
