/*
 * Declares a Retrofit GET to api/bizportal/L_PreBuyUserPhoto that sends only an id and parses
 * PreBuyUserPhotoBean.
 */
package app.net.request;

import com.beldevo.client.network.domain.bean.PreBuyUserPhotoBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PreBuyUserPhotoApi {

    @GET("api/bizportal/L_PreBuyUserPhoto")
    Call<PreBuyUserPhotoBean> fetchPreBuyUserPhoto(@Query("id") String id);
}
