package app.net.request;

import com.beldevo.client.network.domain.bean.PresentationListBean;

import async.ApiCall;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit GET for a page of presentations; the search key is sent as capitalised "Key".
 */
public interface PresentationListApi {

    @GET("api/bizportal/L_PresentationList")
    ApiCall<PresentationListBean> fetchPresentationList(@Query("pageNo") String pageNo, @Query("pageSize") int pageSize, @Query("Key") String Key);
}
