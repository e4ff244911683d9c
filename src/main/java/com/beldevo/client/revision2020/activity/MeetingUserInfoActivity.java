/*
 * Shows a meeting attendee's QR code, contact details and a numbered list of entries, fetched with
 * one request through RequestDispatcher. onCreate registers for results, binds the views and reads
 * the intent extras, which sends the request. onResult accepts only a MeetingUserInfoApi result
 * whose id is still pending, then shows either the data view or the empty view. onDestroy
 * unregisters the listener.
 */
package com.beldevo.client.revision2020.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.network.api.MeetingUserInfoApi;
import app.util.DensityUtil;
import app.util.QrCodeUtil;

import app.download.RequestDispatcher;
import app.net.task.RequestConfig;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseActivity;
import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.v2.MeetingUserInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeetingUserInfoActivity extends BaseActivity {

  private int userId;
  @ViewInject(R.id.has_data)
  private View hasDataView;
  @ViewInject(R.id.no_data)
  private View noDataView;

  /**
   * Ids of the requests sent from here; a result is used only while its id is in this list, and
   * the id is removed once the result is handled.
   */
  private List<Long> pendingRequests = new ArrayList<>();

  @ViewInject(R.id.qrcode_image)
  private ImageView qrcodeImage;
  @ViewInject(R.id.name)
  private TextView nameView;
  @ViewInject(R.id.company)
  private TextView companyView;
  @ViewInject(R.id.contact)
  private TextView contactView;
  private String mobile;
  @ViewInject(R.id.data_list)
  private LinearLayout dataList;

  @OnClick(R.id.back)
  public void back(View view) {
    finishWithAnim();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.meeting_userinfo_activity);
    RequestDispatcher.getInstance().addListener(this);
    ViewUtils.inject(this);
    loadIntentExtras();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    RequestDispatcher.getInstance().removeListener(this);
  }

  private void loadIntentExtras() {
    if (getIntent() != null) {
      // A missing id extra gives -1; with no intent at all, the request still goes out with userId
      // 0 and a null mobile.
      userId = getIntent().getIntExtra("id", -1);
      mobile = getIntent().getStringExtra("mobile");
    }
    requestUserInfo();
  }

  private void requestUserInfo() {
    showLoading();
    RequestConfig config = new RequestConfig();
    config.setTargetType(MeetingUserInfoApi.class);
    Map<String, String> params = new HashMap<>();
    params.put("id", String.valueOf(userId));
    params.put("mobile", mobile);
    config.setParams(params);

    // The timestamp identifies this request when its result comes back
    long requestId = System.currentTimeMillis();
    config.setRequestId(requestId);
    pendingRequests.add(requestId);
    RequestDispatcher.getInstance().enqueue(config);
  }

  @Override
  public void onResult(final Class targetType, final long requestId, final Object result) {
    // Work moves to the UI thread because views are changed. dismissLoading runs before the null
    // check, so the loading state ends even when the result is null.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        dismissLoading();
        if (result == null) {
          return;
        }

        if (targetType == MeetingUserInfoApi.class && pendingRequests.contains(requestId)) {
          // requestId is a long, so remove boxes it and calls remove(Object), which deletes the
          // matching id rather than an index.
          pendingRequests.remove(requestId);
          final MeetingUserInfoBean userInfoBean = (MeetingUserInfoBean) result;
          // No entity, no data list or an empty list counts as no data and shows the empty view.
          if (userInfoBean == null || userInfoBean.getEntityObject() == null
              || userInfoBean.getData() == null || userInfoBean.getData().size() <= 0) {
            hasDataView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
          } else {
            hasDataView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            showUserInfo(userInfoBean);
          }
        }
      }
    });
  }

  private void showUserInfo(MeetingUserInfoBean userInfoBean) {

    // The QR content is drawn as a 120 dp square, converted to pixels for the current screen
    // density.
    qrcodeImage.setImageBitmap(
        QrCodeUtil.createQrCode(userInfoBean.getEntityObject().getQrcode(), DensityUtil.dip2px(getBaseContext(),120.0f),
            DensityUtil.dip2px(getBaseContext(),120.0f)));

    contactView.setText("手机号：" + userInfoBean.getEntityObject().getContact());
    nameView.setText("姓名：" + userInfoBean.getEntityObject().getName());
    companyView.setText("公司：" + userInfoBean.getEntityObject().getCompany());

    // Rows are numbered from 1 in list order, so the second entry shows "2." before its name; each
    // row is appended to dataList.
    int i = 1;
    for (MeetingUserInfoBean.DataBean dataBean : userInfoBean.getData()) {

      View itemView = LayoutInflater.from(getBaseContext()).inflate(R.layout.meeting_userinfo_item, null);
      TextView nameView = itemView.findViewById(R.id.data_name);
      TextView timeView = itemView.findViewById(R.id.data_time);
      TextView placeView = itemView.findViewById(R.id.data_place);
      nameView.setText(i + "." + dataBean.getF_name());
      timeView.setText(dataBean.getF_time());
      placeView.setText(dataBean.getF_place());

      dataList.addView(itemView);

      i++;
    }
  }

}
