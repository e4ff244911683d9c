/*
 * Declares a Retrofit GET for VIP_Ebook_TuijianList under api/bizportal that sends id and userid
 * and parses VipEbookTuijianListBean.
 */
package app.net.request;

import com.beldevo.client.vip.http.bean.VipEbookTuijianListBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VipEbookTuijianListApi {

    @GET("api/bizportal//VIP_Ebook_TuijianList")
    Call<VipEbookTuijianListBean> fetchVipEbookTuijianList(@Query("id") String id, @Query("userid") String userId);
}
