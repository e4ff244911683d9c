/*
 * Declares a form-encoded Retrofit POST that sends a comment id and a user id to
 * api/bizportal/L_CommentDel and parses CommonPostBean.
 */
package app.net.request;

import com.beldevo.client.network.domain.bean.CommonPostBean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CommentDelApi {

    @FormUrlEncoded
    @POST("api/bizportal/L_CommentDel")
    Call<CommonPostBean> fetchCommentDel(@Field("id") String id, @Field("userid") String userId);
}
