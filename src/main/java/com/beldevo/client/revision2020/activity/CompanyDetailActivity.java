/*
 * Shows one company's profile screen, using the company id passed in the launching intent.
 * onCreate inflates the layout, injects the annotated views, then calls initView. initView wires
 * four collapse toggles and calls loadDetail. loadDetail fetches the company with an HTTP GET and,
 * on a zero result code, passes the Gson-parsed bean to showDetail. showDetail fills the header,
 * profile and contact fields and adds one clickable row per related article. It also stores
 * companyName, which share later sends to ShareActivity together with companyId.
 */
package com.beldevo.client.revision2020.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.json.EntityJsonParser;
import app.util.DateUtils;

import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.CompanyDetailBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONObject;

public class CompanyDetailActivity extends BaseBDMDActivity {

    @ViewInject(R.id.com_pic)
    private ImageView logoImage;

    @ViewInject(R.id.com_name)
    private TextView nameText;

    @ViewInject(R.id.com_text)
    private TextView introduceText;

    @ViewInject(R.id.com_quanming)
    private TextView fullNameText;

    @ViewInject(R.id.com_chengli)
    private TextView setupTimeText;

    @ViewInject(R.id.com_ziben)
    private TextView capitalText;

    @ViewInject(R.id.com_fanwei)
    private TextView scopeText;

    @ViewInject(R.id.com_address)
    private TextView addressText;

    @ViewInject(R.id.com_lianxi)
    private TextView contactText;

    @ViewInject(R.id.com_dianhua)
    private TextView phoneText;

    @ViewInject(R.id.com_shouji)
    private TextView mobileText;

    @ViewInject(R.id.com_youxiang)
    private TextView emailText;

    /**
     * Each switch image shows and hides the layout of the same number, and swaps its own icon to
     * match.
     */
    @ViewInject(R.id.part1_switch)
    private ImageView part1Switch;

    @ViewInject(R.id.part2_switch)
    private ImageView part2Switch;

    @ViewInject(R.id.part3_switch)
    private ImageView part3Switch;

    @ViewInject(R.id.part4_switch)
    private ImageView part4Switch;

    @ViewInject(R.id.part1_layout)
    private LinearLayout part1Layout;

    @ViewInject(R.id.part2_layout)
    private LinearLayout part2Layout;

    @ViewInject(R.id.part3_layout)
    private LinearLayout part3Layout;

    @ViewInject(R.id.part4_layout)
    private LinearLayout part4Layout;

    /**
     * Title bar of the article section; hidden together with part4Layout when the response has no
     * articles.
     */
    @ViewInject(R.id.part4_title_layout)
    private RelativeLayout part4TitleLayout;

    /**
     * Read from the "id" extra; -1 means the extra was missing.
     */
    private int companyId;
    /**
     * Stays empty until showDetail runs, so sharing before the load finishes sends an empty title
     * and description.
     */
    private String companyName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: the content view must exist before ViewUtils.inject can bind the
        // fields, and initView dereferences those fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_detail_activity);
        ViewUtils.inject(this);
        initView();
    }

    private void initView() {
        Intent intent = getIntent();
        if (intent != null) {
            // With no "id" extra, getIntExtra returns the default -1, and the check below closes
            // the screen before any listener is set or request is made.
            companyId = intent.getIntExtra("id", -1);
        }
        if (companyId == -1) {
            finish();
            return;
        }

        // A non-null tag on a switch marks its section as collapsed
        part1Switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // First tap finds no tag, so it sets tag 1, shows the collapse icon and hides the
                // section. The next tap clears the tag and shows the section again, so the state
                // alternates on every tap.
                if(part1Switch.getTag() == null) {
                    part1Switch.setTag(1);
                    part1Switch.setImageResource(R.drawable.btn_packup_mid_normal);
                    part1Layout.setVisibility(View.GONE);
                }else{
                    part1Switch.setTag(null);
                    part1Switch.setImageResource(R.drawable.btn_develop_mid_normal);
                    part1Layout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Same alternating toggle as section 1, applied to section 2.
        part2Switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(part2Switch.getTag() == null) {
                    part2Switch.setTag(1);
                    part2Switch.setImageResource(R.drawable.btn_packup_mid_normal);
                    part2Layout.setVisibility(View.GONE);
                }else{
                    part2Switch.setTag(null);
                    part2Switch.setImageResource(R.drawable.btn_develop_mid_normal);
                    part2Layout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Same alternating toggle, applied to section 3.
        part3Switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(part3Switch.getTag() == null) {
                    part3Switch.setTag(1);
                    part3Switch.setImageResource(R.drawable.btn_packup_mid_normal);
                    part3Layout.setVisibility(View.GONE);
                }else{
                    part3Switch.setTag(null);
                    part3Switch.setImageResource(R.drawable.btn_develop_mid_normal);
                    part3Layout.setVisibility(View.VISIBLE);
                }
            }
        });

        // Same alternating toggle, applied to the article section.
        part4Switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(part4Switch.getTag() == null) {
                    part4Switch.setTag(1);
                    part4Switch.setImageResource(R.drawable.btn_packup_mid_normal);
                    part4Layout.setVisibility(View.GONE);
                }else{
                    part4Switch.setTag(null);
                    part4Switch.setImageResource(R.drawable.btn_develop_mid_normal);
                    part4Layout.setVisibility(View.VISIBLE);
                }
            }
        });

        // The request is started last, after all listeners are attached, and only when a valid id
        // was found.
        loadDetail();
    }


    private void loadDetail() {
        // A fresh client is built per call, with cache expiry 0 so the response is not served from
        // the HTTP cache, and no cookie store.
        HttpUtils http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(0);
        http.configCookieStore(null);
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("id", "" + companyId);
        // The loading indicator is shown before sending; both onFailure and onSuccess dismiss it.
        showLoading();
        http.send(HttpRequest.HttpMethod.GET, "http://newapi.retailhub.example/api/retailhub/L_CnmaCom", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure the indicator closes and every field keeps its layout default;
                // nothing is retried.
                dismissLoading();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    // Dismissing first means the indicator closes even if parsing below throws.
                    dismissLoading();
                    Log.i("info2", "getRequestUrl()=" + getRequestUrl());
                    // The result code is read from the raw JSON before Gson maps it. A non-zero
                    // code leaves the screen unchanged, and malformed JSON ends in the catch
                    // below.
                    if (EntityJsonParser.getResultCode(new JSONObject(arg0.result)) == 0) {
                        CompanyDetailBean bean = new Gson().fromJson(arg0.result, CompanyDetailBean.class);
                        if (bean == null) return;

                        showDetail(bean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * The company block (getData) and the article list (getData1) are handled independently, so a
     * null company block still lets the articles render.
     */
    private void showDetail(CompanyDetailBean bean){
        if(bean.getData() != null){
            CompanyDetailBean.DataBean data = bean.getData();
            companyName = data.getName();

            // A null or empty logo uses the placeholder directly. Otherwise ImageLoader shows the
            // same placeholder while loading, for an empty URI and on failure, caches only on
            // disk, and decodes as ARGB_4444, which uses 2 bytes per pixel instead of 4.
            if(TextUtils.isEmpty(data.getLogo())){
                logoImage.setImageResource(R.drawable.default_320_250);
            }else{
                ImageLoader imageLoader = ImageLoader.getInstance();
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.default_320_250)
                        .showImageForEmptyUri(R.drawable.default_320_250)
                        .showImageOnFail(R.drawable.default_320_250)
                        .cacheInMemory(false)
                        .cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_4444)
                        .build();
                imageLoader.displayImage(data.getLogo(), logoImage, options);
            }

            nameText.setText(data.getName());
            introduceText.setText(data.getIntroduce());

            // Each value is prefixed with a fixed label. The capital also gets a unit suffix, so a
            // capital of 500 is shown as the label, then 500, then the suffix.
            fullNameText.setText("企业全名：" + data.getName());
            setupTimeText.setText("成立时间：" + data.getSettime());
            capitalText.setText("注册资本：" + data.getCapital() + "万");
            scopeText.setText("经营范围：" + data.getScope());

            addressText.setText("注册地址：" + data.getAddress());
            contactText.setText("联系人：" + data.getContact());
            phoneText.setText("公司电话：" + data.getPhone());
            mobileText.setText("手机：" + data.getMobile());
            emailText.setText("邮箱：" + data.getEmail());
        }

        // Only a non-empty list builds rows; a null or empty list falls to the else branch and
        // hides the whole section.
        if(bean.getData1() != null && bean.getData1().size() > 0){
            List<CompanyDetailBean.Data1Bean> data = bean.getData1();
            if(data.size() > 0){
                final LayoutInflater inflater = LayoutInflater.from(getBaseContext());
                ImageLoader imageLoader = ImageLoader.getInstance();
                // Row thumbnails use the smaller placeholder with the same disk-only, ARGB_4444
                // settings as the logo.
                DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_80_60)
                        .showImageForEmptyUri(R.drawable.default_80_60).showImageOnFail(R.drawable.default_80_60)
                        .cacheInMemory(false).cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_4444).build();
                for (final CompanyDetailBean.Data1Bean item : data) {
                    // One row layout is inflated per article and filled before being attached
                    // below.
                    final ViewGroup itemView = (ViewGroup) inflater.inflate(R.layout.homepage_datamode_1, null);
                    TextView titleView = (TextView) itemView.findViewById(R.id.title);
                    TextView yetaiView = (TextView) itemView.findViewById(R.id.yetai);
                    TextView fromView = (TextView) itemView.findViewById(R.id.from);
                    TextView timeView = (TextView) itemView.findViewById(R.id.pub_time);
                    RoundedImageView imageView = (RoundedImageView) itemView.findViewById(R.id.image_url);

                    // This row layout has a field that article rows do not use, so it is hidden.
                    yetaiView.setVisibility(View.GONE);
                    titleView.setText(item.getTitle());
                    fromView.setText(item.getAuthor());
                    // The raw time value is passed to DateUtils.formatRelativeDateTime for
                    // display.
                    timeView.setText(DateUtils.formatRelativeDateTime(item.getTime()));
                    imageLoader.displayImage(item.getImgUrl(), imageView, options);

                    // item is final so the listener can capture it; a tap opens
                    // ArticleDetailActivity with that article's id as the "id" extra.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startActivity(new Intent(getApplicationContext(), ArticleDetailActivity.class).putExtra("id", item.getId()));
                        }
                    });

                    // Rows are appended without clearing part4Layout. loadDetail runs only from
                    // initView, so each article appears once.
                    part4Layout.addView(itemView);
                }
            }

        }else{
            // Both the title bar and the container are hidden, so no empty header is left on
            // screen.
            part4TitleLayout.setVisibility(View.GONE);
            part4Layout.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.share)
    public void share(View v){
        Intent intent = new Intent(getBaseContext(), ShareActivity.class);
        // The share link is built from companyId. The title and the description both carry
        // companyName as set by showDetail.
        intent.putExtra("share_url", "http://m.retailhub.example/share/CNMACom.aspx?id=" + companyId);
        intent.putExtra("share_title", companyName);
        intent.putExtra("share_des", companyName);
        startActivity(intent);
    }

    @OnClick(R.id.back)
    public void back(View v){
        finish();
    }

}
