/*
 * Declares a Retrofit GET to api/bizportal/VIP_CartItem_Shopping for one user id. It parses into a
 * bean from the vip.http.bean package rather than network.domain.bean.
 */
package app.net.request;

import com.beldevo.client.vip.http.bean.VipCartItemShoppingBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface VipCartItemShoppingApi {

    @GET("api/bizportal/VIP_CartItem_Shopping")
    Call<VipCartItemShoppingBean> fetchVipCartItemShopping(@Query("userid") String userid);
}
