/*
 * Declares a paged Retrofit GET to api/bizportal/SsQuanziList filtered by type and user id.
 * refreshCache is passed through as a plain string query value, so the server decides what it
 * means.
 */
package app.net.request;

import com.beldevo.client.network.domain.bean.MomentListBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MomentListApi {

    @GET("api/bizportal/SsQuanziList")
    Call<MomentListBean> fetchMomentList(@Query("type") String type, @Query("userid") String userid,
                                            @Query("refreshCache") String refreshCache,
                                            @Query("pageNo") String pageNo, @Query("pageSize") int pageSize);
}
