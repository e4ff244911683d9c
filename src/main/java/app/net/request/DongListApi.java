/*
 * Declares a paged Retrofit GET to the same api/bizportal/ArticleList path as ArticleListApi. It
 * differs only in parsing the body into DongListBean.
 */
package app.net.request;

import com.beldevo.client.network.domain.bean.DongListBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface DongListApi {

    @GET("api/bizportal/ArticleList")
    Call<DongListBean> fetchDongList(@Query("type") String type, @Query("pageNo") String pageNo, @Query("pageSize") int pageSize);
}
