/*
 * Declares a paged Retrofit GET to search/list, the only path here outside api/bizportal, resolved
 * against the Retrofit base URL.
 */
package app.net.request;

import com.beldevo.client.network.domain.bean.SearchListBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SearchListApi {

    @GET("search/list")
    Call<SearchListBean> fetchSearchList(@Query("pageNo") String pageNo, @Query("pageSize") int pageSize, @Query("Key") String Key);
}
