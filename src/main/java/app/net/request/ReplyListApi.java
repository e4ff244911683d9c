/*
 * Declares a paged Retrofit GET to api/bizportal/L_ReplyList for one id. The type value goes out
 * under the capitalised query name Type, not type.
 */
package app.net.request;

import com.beldevo.client.network.domain.bean.ReplyListBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ReplyListApi {

    @GET("api/bizportal/L_ReplyList")
    Call<ReplyListBean> fetchReplyList(@Query("id") String id, @Query("Type") String type,
                                          @Query("pageNo") String pageNo, @Query("pageSize") int pageSize);
}
