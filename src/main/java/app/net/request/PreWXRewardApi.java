/*
 * Declares a form-encoded Retrofit POST to api/bizportal/L_PreWXReward that carries payer, payee,
 * amount and target fields and parses the reply into PreWXRewardBean.
 */
package app.net.request;

import com.beldevo.client.network.domain.bean.PreWXRewardBean;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PreWXRewardApi {

    /**
     * These eight fields are a subset of those ActivitySignApi sends, under the same wire names.
     * totalFee is a String, so the caller formats the amount.
     */
    @FormUrlEncoded
    @POST("api/bizportal/L_PreWXReward")
    Call<PreWXRewardBean> fetchPreWXReward(@Field("drawee") String drawee,
                                              @Field("drawname") String drawname,
                                              @Field("trade_type") String tradeType,
                                              @Field("payee") String payee,
                                              @Field("payname") String payName,
                                              @Field("totalfee") String totalFee,
                                              @Field("objectId") String objectId,
                                              @Field("cmtype") String cmType);
}
