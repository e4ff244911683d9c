/*
 * Declares a paged Retrofit GET to api/bizportal/FavoriteList for one user id and parses each page
 * into MyFavoriteListBean.
 */
package app.net.request;

import com.beldevo.client.network.domain.bean.MyFavoriteListBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MyFavoriteListApi {

    @GET("api/bizportal/FavoriteList")
    Call<MyFavoriteListBean> fetchMyFavoriteList(@Query("userid") String userid, @Query("pageNo") String pageNo, @Query("pageSize") int pageSize);
}
