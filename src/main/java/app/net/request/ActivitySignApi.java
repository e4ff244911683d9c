/*
 * Declares one form-encoded Retrofit POST to api/bizportal/L_ActivitySign that sends payment
 * fields and attendee fields together and parses the reply into PreWXRewardBean, the same type
 * PreWXRewardApi returns. Nothing goes over the network until the returned Call is executed or
 * enqueued.
 */
package app.net.request;

import com.beldevo.client.network.domain.bean.PreWXRewardBean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ActivitySignApi {

    /**
     * The server receives the annotation values, not the Java names: payInfoId goes out as
     * objectId and cmType as cmtype. Renaming a Java parameter therefore changes nothing, but
     * editing an annotation value changes the request.
     */
    @FormUrlEncoded
    @POST("api/bizportal/L_ActivitySign")
    Call<PreWXRewardBean> fetchActivitySign(@Field("totalfee") String totalfee,
                                      @Field("trade_type") String trade_type,
                                      @Field("drawee") String drawee,
                                      @Field("drawname") String drawname,
                                      @Field("payee") String payee,
                                      @Field("payname") String payname,
                                      @Field("signnum") String signnum,
                                      @Field("company") String company,
                                      @Field("name") String name,
                                      @Field("email") String email,
                                      @Field("mobile") String mobile,
                                      @Field("objectId") String payInfoId,
                                      @Field("cmtype") String cmType,
                                      @Field("forumStr") String forumStr);
}
