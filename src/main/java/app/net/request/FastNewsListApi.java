/*
 * Declares a paged Retrofit GET to api/bizportal/L_FastNews that takes no filter and parses each
 * page into FastNewsListBean.
 */
package app.net.request;

import com.beldevo.client.network.domain.bean.FastNewsListBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface FastNewsListApi {

    @GET("api/bizportal/L_FastNews")
    Call<FastNewsListBean> fetchFastNewsList(@Query("pageNo") String pageNo, @Query("pageSize") int pageSize);
}
