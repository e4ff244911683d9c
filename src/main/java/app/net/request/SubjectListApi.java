/*
 * Declares a paged Retrofit GET to api/bizportal/L_SubjectList with a value sent under the
 * capitalised query name Key.
 */
package app.net.request;

import com.beldevo.client.network.domain.bean.SubjectListBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SubjectListApi {

    @GET("api/bizportal/L_SubjectList")
    Call<SubjectListBean> fetchSubjectList(@Query("pageNo") String pageNo, @Query("pageSize") int pageSize, @Query("Key") String Key);
}
