/*
 * Shows one http or https page in a WebView, with the page title in the top bar and an optional
 * share button. onCreate first sets up the WebView, then reads the url, share_title, share_pic and
 * show_share extras, and closes at once when the url fails isValidUrl. The same check guards every
 * link followed inside the page. WebView pause and resume follow the activity's own, and leaving
 * the screen blanks the page before finishing.
 */
package com.beldevo.client.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.StringUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMD2Activity;
import com.beldevo.client.R;

import java.io.File;

public class BrowserActivity extends BaseBDMD2Activity {

    @ViewInject(R.id.content)
    private WebView webView;
    @ViewInject(R.id.title)
    private TextView titleView;
    @ViewInject(R.id.topbar_more)
    private LinearLayout topbarMore;

    public String url;
    private String shareTitle;  //指定的分享标题
    private String sharePic;    //指定的分享的图片
    private boolean showShare;  //是否显示分享按钮

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.link_browser_layout);
        ViewUtils.inject(this);

        initWebView();
        url = getIntent().getStringExtra("url");
        shareTitle = getIntent().getStringExtra("share_title");
        sharePic = getIntent().getStringExtra("share_pic");
        showShare = getIntent().getBooleanExtra("show_share", false);
        if(showShare){
            topbarMore.setVisibility(View.VISIBLE);
        }
        if(StringUtils.isEmpty(url) || (!isValidUrl(url))){
            finishWithAnim();
            return;
        }

        webView.loadUrl(url);
    }

    private boolean isValidUrl(String url){
        if(StringUtils.isEmpty(url)){
            return false;
        }else{
            return url.regionMatches(true, 0, "http://", 0, 7)
                    || url.regionMatches(true, 0, "https://", 0, 8);
        }
    }

    private void initWebView(){
        WebSettings webSettings = webView.getSettings();
        // App cache and HTTP cache are both off, JavaScript is on, zoom is off, and the wide
        // viewport is used.
        webSettings.setAppCacheEnabled(false);
        webSettings.setJavaScriptEnabled(true);

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        // The received page title fills the top bar, and clickMore reuses it when no share_title
        // was given.
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleView.setText(title);
            }
        });

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(!isValidUrl(url)){
                    return true;
                }
                webView.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * The cache directory comes from the application object instead of the activity.
     */
    @Override
    public File getCacheDir() {
        return application.getCacheDir();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back(null);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @OnClick(R.id.topbar_back_btn)
    public void back(View view){
        if(webView != null){
            // Loading empty HTML before finishing replaces the current page's content.
            webView.loadData("", "text/html; charset=UTF-8", null);
        }

        finishWithAnim();
    }

    @OnClick(R.id.topbar_more)
    public void clickMore(View view){
        // Once filled from the title, shareTitle keeps that value for later share clicks.
        if(StringUtils.isEmpty(shareTitle)){
            shareTitle = titleView.getText().toString();
        }

        // Shares the current url with the title and picture, plus the fixed type 1 and domain
        // arguments.
        shareContent(this, shareTitle, url, 1, sharePic, "m.retail.example");
    }

    @Override
    public void onStop() {
        super.onStop();
        webView.stopLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // From API 11 WebView.onResume is called directly; older versions look it up by
        // reflection, and any failure is only printed.
        if(Build.VERSION.SDK_INT>=11){
            webView.onResume();
        }else{
            try {
                WebView.class.getMethod("onResume").invoke(webView,(Object[])null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Same version split as onResume, applied to WebView.onPause.
        if(Build.VERSION.SDK_INT>=11){
            webView.onPause();
        }else{
            try {
                WebView.class.getMethod("onPause").invoke(webView, (Object[]) null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
