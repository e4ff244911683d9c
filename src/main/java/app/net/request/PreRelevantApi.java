/*
 * Declares a Retrofit GET to api/bizportal/L_PreRelevant that sends industryInt, label and preid,
 * all three typed as String. Retrofit leaves out any that are null.
 */
package app.net.request;

import com.beldevo.client.network.domain.bean.PreRelevantBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface PreRelevantApi {

    @GET("api/bizportal/L_PreRelevant")
    Call<PreRelevantBean> fetchPreRelevant(@Query("industryInt") String industryInt,
                                              @Query("label") String label, @Query("preid") String preid);
}
