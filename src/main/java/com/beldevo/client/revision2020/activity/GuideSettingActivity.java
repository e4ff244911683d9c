/*
 * Lets the user pick industry categories, job roles and server-supplied hot tags as toggle chips,
 * then saves the choices and opens MainActivity. onCreate wires the enter button and requests hot
 * tags; HotTagsCallback parses the reply off the UI thread, stores it in keyTags and signals the
 * handler, which builds every chip on the UI thread. Chip clicks record numeric view tags in
 * selectedIds. The enter handler turns those ids into comma-separated tag strings and, for
 * categories, into channel entries written to ChannelManager and the ChannelManage store; the
 * strings go to preferences when no User is stored locally, otherwise to the server.
 */
package com.beldevo.client.revision2020.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.base.AppGlobals;
import app.json.EntityJsonParser;
import app.util.PrefUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.LinkApplication;
import com.beldevo.client.R;
import com.beldevo.client.activity.MainActivity;
import com.beldevo.client.bean.ChannelItem;
import com.beldevo.client.bean.ChannelManage;
import com.beldevo.client.entity.User;
import com.beldevo.client.manager.ChannelManager;
import com.beldevo.client.view.FlowLayout;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuideSettingActivity extends BaseBDMDActivity implements View.OnClickListener {

  private FlowLayout yetaiLayout;
  private FlowLayout jobsLayout;
  private FlowLayout keysLayout;
  private TextView enterView;

  /**
   * Order matters: the chip for categoryNames[i] gets id 101+i, and the enter handler maps ids 101
   * to 112 back to channels by that id, so reordering or inserting here changes which channel each
   * chip selects.
   */
  private String[] categoryNames = {"超市", "百货", "商业地产", "电商", "购物中心", "便利店", "家电数码",
      "服饰美妆", "餐饮娱乐", "专业店", "新制造", "零售科技"};
  /**
   * Jobs get ids 201+j, and the enter handler sends only the offset (1 for the first entry), so
   * the position is what the server receives.
   */
  private String[] jobNames = {"人力资源", "运营", "采购", "招商", "营销", "财务", "高管"};
  /**
   * Stays empty until a hot-tag reply is parsed, so when the request fails no hot-tag chips are
   * built.
   */
  private String[] keyTags = new String[0];

  private LayoutInflater inflater;

  /**
   * Ids of the selected chips in click order; the tag strings are built in this order.
   */
  private LinkedList<Integer> selectedIds = new LinkedList<Integer>();


  /**
   * No callback is passed, so the reply to this GET is not read here.
   */
  private void addUserTags(String userId, String tag1, String tag2, String tag3) {
    HttpUtils http = new HttpUtils();
    RequestParams params = new RequestParams();
    String url = "http://newapi.retailhub.example/api/retailhub/L_UserTagAdd";
    params.addQueryStringParameter("userid", userId);
    params.addQueryStringParameter("tag1", tag1);
    params.addQueryStringParameter("tag2", tag2);
    params.addQueryStringParameter("tag3", tag3);
    http.send(HttpRequest.HttpMethod.GET, url, params,
        null);
  }

  /**
   * Created as a field while the activity is built on the main thread, so the Handler uses the
   * main looper and addAllTagViews runs on the UI thread even when the message comes from the
   * background parser.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == 0) {
        addAllTagViews();
      }
    }
  };

  private void addAllTagViews() {
    // View tags: 101+ are categories, 201+ are jobs, 300+ are hot tags from the server

    for (int i = 0; i < categoryNames.length; i++) {
      addTagView(yetaiLayout, categoryNames[i], 100 + i + 1);
    }

    for (int j = 0; j < jobNames.length; j++) {
      addTagView(jobsLayout, jobNames[j], 200 + j + 1);
    }

    for (int k = 0; k < keyTags.length; k++) {
      // Hot tags start at 300, not 301, because the enter handler reads keyTags[id - 300]; for
      // example, the first hot tag gets id 300 and maps back to keyTags[0].
      addTagView(keysLayout, keyTags[k], 300 + k);
    }

  }

  /**
   * Inflates one chip with no parent and stores its id as the view tag for onClick and the enter
   * handler. It adds the chip with a 40 px bottom margin and a 60 px right margin, since
   * MarginLayoutParams values are pixels.
   */
  private void addTagView(FlowLayout layout, String tag, int id) {
    TextView tagView = (TextView) inflater.inflate(R.layout.guide_item, null);
    tagView.setText(tag);
    tagView.setTag(id);
    tagView.setOnClickListener(this);
    ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    layoutParams.bottomMargin = 40;
    layoutParams.rightMargin = 60;
    layout.addView(tagView, layoutParams);
  }

  @Override
  public void onClick(View v) {
    // Because id is an Integer, remove resolves to remove(Object) and deletes that value rather
    // than the element at that index. Deselecting and reselecting a chip moves its id to the end.
    Integer id = (Integer) v.getTag();
    if (selectedIds.contains(id)) {
      selectedIds.remove(id);
    } else {
      selectedIds.add(id);
    }
    // The view's selected state flips together with the list, so the drawn state matches
    // membership.
    v.setSelected(!v.isSelected());
  }


  /**
   * Chips appear only after HotTagsCallback signals the handler.
   */
  private void requestHotTags() {
    HttpUtils http = new HttpUtils();
    RequestParams params = new RequestParams();
    String url = "http://newapi.retailhub.example/api/retailhub/L_HotTags";
    http.send(HttpRequest.HttpMethod.GET, url, params,
        new HotTagsCallback());
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.guide_setting_activity);
    yetaiLayout = findViewById(R.id.yetai_items);
    jobsLayout = findViewById(R.id.jobs_items);
    keysLayout = findViewById(R.id.keys_items);
    enterView = findViewById(R.id.enter);

    enterView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        Log.i("info2", selectedIds.toString());
        List<ChannelManager.Channel> categoryChannels = new ArrayList<>();
        List<ChannelItem> channelItems = new ArrayList<ChannelItem>();
        StringBuffer tag1 = new StringBuffer();
        StringBuffer tag2 = new StringBuffer();
        StringBuffer tag3 = new StringBuffer();
        // Ids are split by hundreds: 1xx adds its offset to tag1, 2xx adds its offset to tag2, and
        // any other id adds the hot-tag text to tag3. For example, picking 103, 202 and 300 gives
        // tag1 "3,", tag2 "2," and tag3 keyTags[0] followed by a comma.
        for (Integer id : selectedIds) {
          if (id / 100 == 1) {
            tag1.append(id - 100);
            tag1.append(",");
          } else if (id / 100 == 2) {
            tag2.append(id - 200);
            tag2.append(",");
          } else {
            tag3.append(keyTags[id - 300]);
            tag3.append(",");
          }

          // Each category id maps to a Channel with id 1000+n and a ChannelItem with id n, where n
          // does not follow the chip position; for example, 101 gives 1017 and 17.
          if(id == 101) {
            categoryChannels.add(new ChannelManager.Channel(1017, "超市"));
            channelItems
                .add(new ChannelItem(17, "超市", 1, 0, 1));
          } else if(id == 102) {
            categoryChannels.add(new ChannelManager.Channel(1004, "百货"));
            channelItems
                .add(new ChannelItem(4, "百货", 1, 0, 1));
          } else if(id == 103) {
            categoryChannels.add(new ChannelManager.Channel(1011, "商业地产"));
            channelItems
                .add(new ChannelItem(11, "商业地产", 1, 0, 1));
          } else if(id == 104) {
            categoryChannels.add(new ChannelManager.Channel(1005, "电商"));
            channelItems
                .add(new ChannelItem(5, "电商", 1, 0, 1));
          } else if(id == 105) {
            categoryChannels.add(new ChannelManager.Channel(1010, "购物中心"));
            channelItems
                .add(new ChannelItem(10, "购物中心", 1, 0, 1));
          } else if(id == 106) {
            categoryChannels.add(new ChannelManager.Channel(1012, "便利店"));
            channelItems
                .add(new ChannelItem(12, "便利店", 1, 0, 1));
          } else if(id == 107) {
            categoryChannels.add(new ChannelManager.Channel(1009, "家电数码"));
            channelItems
                .add(new ChannelItem(9, "家电数码", 1, 0, 1));
          } else if(id == 108) {
            categoryChannels.add(new ChannelManager.Channel(1006, "服饰美妆"));
            channelItems
                .add(new ChannelItem(6, "服饰美妆", 1, 0, 1));
          } else if(id == 109) {
            categoryChannels.add(new ChannelManager.Channel(1013, "餐饮娱乐"));
            channelItems
                .add(new ChannelItem(13, "餐饮娱乐", 1, 0, 1));
          } else if(id == 110) {
            categoryChannels.add(new ChannelManager.Channel(1020, "专业店"));
            channelItems
                .add(new ChannelItem(20, "专业店", 1, 0, 1));
          } else if(id == 111) {
            categoryChannels.add(new ChannelManager.Channel(1023, "新制造"));
            channelItems.add(new ChannelItem(23, "新制造", 1, 0, 1));
          } else if(id == 112) {
            categoryChannels.add(new ChannelManager.Channel(1024, "零售科技"));
            channelItems.add(new ChannelItem(24, "零售科技", 1, 0, 1));
          }
        }

        // Runs only when at least one category was picked; otherwise the stored channels are left
        // alone. The selected channels are appended to the defaults and saved, and in the
        // ChannelManage store they become the user channels, with any of them found in the
        // other-channel list dropped from it.
        if (categoryChannels.size() > 0) {
          List<ChannelManager.Channel> categoryDefaultChannels = ChannelManager.getInstance()
              .getDefaultChannels();
          categoryDefaultChannels.addAll(categoryChannels);
          ChannelManager.getInstance().saveChannels(categoryDefaultChannels);

          List<ChannelItem> otherChannelItems = ChannelManage.getManage(LinkApplication.getApp().getSQLHelper()).getOtherChannel();
          for (ChannelItem curChannelItem : channelItems) {
            if (otherChannelItems.contains(curChannelItem)) {
              otherChannelItems.remove(curChannelItem);
            }
          }
          // The other list is read before deleteAllChannel runs, and both lists are written after
          // it.
          ChannelManage.getManage(LinkApplication.getApp().getSQLHelper()).deleteAllChannel();
          ChannelManage.getManage(LinkApplication.getApp().getSQLHelper()).saveUserChannel(channelItems);
          ChannelManage.getManage(LinkApplication.getApp().getSQLHelper()).saveOtherChannel(otherChannelItems);
        }

        // A failing lookup is only logged, so it is treated like having no stored user and the
        // tags go to preferences.
        User user = null;
        try {
          user = AppGlobals.dbUtils.findFirst(User.class);
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (user == null) {
          // The ternary keeps empty buffers as "" and otherwise drops the trailing comma, so
          // "1,3," becomes "1,3"; each buffer is trimmed once, in whichever branch runs.
          PrefUtils.putString(getBaseContext(), "tag1",
              tag1.length() == 0 ? "" : tag1.deleteCharAt(tag1.length() - 1).toString());
          PrefUtils.putString(getBaseContext(), "tag2",
              tag2.length() == 0 ? "" : tag2.deleteCharAt(tag2.length() - 1).toString());
          PrefUtils.putString(getBaseContext(), "tag3",
              tag3.length() == 0 ? "" : tag3.deleteCharAt(tag3.length() - 1).toString());
        } else {
          // When a user is stored, the tags are sent to the server under that user's id instead of
          // going to preferences.
          addUserTags(user.getUserid(),
              tag1.length() == 0 ? "" : tag1.deleteCharAt(tag1.length() - 1).toString(),
              tag2.length() == 0 ? "" : tag2.deleteCharAt(tag2.length() - 1).toString(),
              tag3.length() == 0 ? "" : tag3.deleteCharAt(tag3.length() - 1).toString());
        }
        startActivity(new Intent(GuideSettingActivity.this, MainActivity.class));
      }
    });
    // The inflater is set before the hot-tag request, so addTagView has it when the handler builds
    // the chips.
    inflater = LayoutInflater.from(this);
    requestHotTags();
  }

  /**
   * Sends message 0 on failure, on a server error message, on a JSONException and on a successful
   * parse, so the fixed category and job chips are built in each of these cases; only a successful
   * parse replaces keyTags first.
   */
  public class HotTagsCallback extends RequestCallBack<String> {
    @Override
    public void onFailure(HttpException error, String msg) {
      handler.sendEmptyMessage(0);
    }

    @Override
    public void onSuccess(final ResponseInfo<String> response) {
      Log.i("info2", "222=" + response.result);
      runInBackground(new Runnable() {
        @Override
        public void run() {
          try {
            JSONObject root = new JSONObject(response.result);
            String error = EntityJsonParser.getErrorMessage(root);
            // An empty error string from EntityJsonParser means success, and each object in the
            // Data array supplies one chip from its tag field.
            if ("".equals(error)) {
              JSONArray dataArray = root.getJSONArray("Data");

              String[] tags = new String[dataArray.length()];
              for (int i = 0; i < dataArray.length(); i++) {
                JSONObject obj = dataArray.getJSONObject(i);
                tags[i] = obj.getString("tag");
              }
              // keyTags is replaced before the message is sent, so the handler reads the new
              // array.
              keyTags = tags;
              handler.sendEmptyMessage(0);
            } else {
              handler.sendEmptyMessage(0);
            }
          } catch (JSONException e) {
            handler.sendEmptyMessage(0);
          }
        }
      });
    }
  }
}
