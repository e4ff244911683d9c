/*
 * Declares an unpaged Retrofit GET to api/bizportal/VIP_Address_List for one user id and parses
 * MyAddressListBean.
 */
package app.net.request;

import com.beldevo.client.network.domain.bean.MyAddressListBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MyAddressListApi {

    @GET("api/bizportal/VIP_Address_List")
    Call<MyAddressListBean> fetchMyAddressList(@Query("userid") String userid);
}
