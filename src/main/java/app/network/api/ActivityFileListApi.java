/*
 * Retrofit GET endpoint fetching one page of an activity's files by aid, with a string page number
 * and an int page size.
 */
package app.network.api;

import com.beldevo.client.network.domain.bean.v2.ActivityFileListBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ActivityFileListApi {
	
	@GET("api/beldevo/S_ActivityFileList")
	Call<ActivityFileListBean> getFileList(@Query("pageNo") String pageNo, @Query("pageSize") int pageSize, @Query("aid") String aid);

}
