/*
 * Declares a Retrofit GET to api/bizportal/L_SubjectDetail that sends id and userid and parses
 * SubjectDetailBean.
 */
package app.net.request;

import com.beldevo.client.network.domain.bean.SubjectDetailBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SubjectDetailApi {

    @GET("api/bizportal/L_SubjectDetail")
    Call<SubjectDetailBean> fetchSubjectDetail(@Query("id") String id, @Query("userid") String userId);
}
