/*
 * Declares a paged Retrofit GET to api/bizportal/S_HomePageData. The user id comes last in the
 * signature but is sent as an ordinary userid query parameter.
 */
package app.net.request;

import com.beldevo.client.network.domain.bean.HomePageBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface HomePageApi {

    @GET("api/bizportal/S_HomePageData")
    Call<HomePageBean> fetchHomePage(@Query("pageNo") String pageNo, @Query("pageSize") int pageSize, @Query("userid") String userId);
}
