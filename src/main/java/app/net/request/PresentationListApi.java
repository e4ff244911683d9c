/*
 * Declares a paged Retrofit GET to api/bizportal/L_PresentationList. Its extra value goes out
 * under the capitalised query name Key, exactly as written.
 */
package app.net.request;

import com.beldevo.client.network.domain.bean.PresentationListBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PresentationListApi {

    @GET("api/bizportal/L_PresentationList")
    Call<PresentationListBean> fetchPresentationList(@Query("pageNo") String pageNo, @Query("pageSize") int pageSize, @Query("Key") String Key);
}
