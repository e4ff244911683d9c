/*
 * Declares a form-encoded Retrofit POST to api/bizportal/L_CommentAdd that sends the comment
 * target, the author's id, nickname and content, the reply-target fields and the client ip, then
 * parses the reply into CommonPostBean.
 */
package app.net.request;

import com.beldevo.client.network.domain.bean.CommonPostBean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface CommentAddApi {

    /**
     * The wire names are the annotation values (userid, nickname, replyId, ruserid, rname,
     * rcontent), not the Java parameter names. Retrofit leaves out any field whose value is null.
     */
    @FormUrlEncoded
    @POST("api/bizportal/L_CommentAdd")
    Call<CommonPostBean> fetchCommentAdd(@Field("id") String commentId,
                                            @Field("type") String type,
                                            @Field("userid") String userId,
                                            @Field("content") String content,
                                            @Field("nickname") String nickName,
                                            @Field("replyId") String replyId,
                                            @Field("ruserid") String rUserId,
                                            @Field("rname") String rName,
                                            @Field("rcontent") String rContent,
                                            @Field("ip") String ip);
}
