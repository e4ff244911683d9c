package app.net.request;

import com.beldevo.client.network.domain.bean.CommonPostBean;

import async.ApiCall;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PreViewNumApi {

    @FormUrlEncoded
    @POST("api/bizportal/L_PreViewNum")
    ApiCall<CommonPostBean> fetchPreViewNum(@Field("id") String id);
}
