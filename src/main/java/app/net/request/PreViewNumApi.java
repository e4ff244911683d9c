/*
 * Declares a form-encoded Retrofit POST that sends a single id field to api/bizportal/L_PreViewNum
 * and parses the reply into CommonPostBean.
 */
package app.net.request;

import com.beldevo.client.network.domain.bean.CommonPostBean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PreViewNumApi {

    @FormUrlEncoded
    @POST("api/bizportal/L_PreViewNum")
    Call<CommonPostBean> fetchPreViewNum(@Field("id") String id);
}
