package com.beldevo.client.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

/**
 * A WebView for pages that play HTML5 video. It lives inside its own layout (getLayout(), the view
 * to add to the screen): when the page's player asks for full screen, the player's view replaces
 * the page in that layout until hideCustomView() or the page ends it. Made in code only: the
 * view is a child of its own layout from the start.
 */
public class HTML5WebView extends WebView {

    private FrameLayout layout;
    private FrameLayout contentView;
    private FrameLayout customViewContainer;
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private Html5ChromeClient chromeClient;

    public HTML5WebView(Context context) {
        super(context);
        init(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init(Context context) {
        ViewGroup.LayoutParams fill = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layout = new FrameLayout(context);
        contentView = new FrameLayout(context);
        customViewContainer = new FrameLayout(context);
        // The full-screen container stays hidden until a player asks for it. Its black fill shows
        // around a video that does not cover the whole screen.
        customViewContainer.setBackgroundColor(Color.BLACK);
        customViewContainer.setVisibility(View.GONE);
        layout.addView(contentView, fill);
        layout.addView(customViewContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // The view is a child of contentView from construction, so callers add getLayout() to the
        // screen. Adding this view anywhere else fails, because it already has a parent.
        contentView.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        chromeClient = new Html5ChromeClient();
        setWebChromeClient(chromeClient);
        // Links open inside this view, not in a browser.
        setWebViewClient(new WebViewClient());
    }

    /** The layout holding this view and the full-screen player; the screen adds this one. */
    public FrameLayout getLayout() {
        return layout;
    }

    /** Whether a full-screen player view is showing in place of the page. */
    public boolean inCustomView() {
        return customView != null;
    }

    /** Ends full screen and shows the page again. */
    public void hideCustomView() {
        chromeClient.onHideCustomView();
    }

    private class Html5ChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one player view is held at a time. A second request is answered at once as
            // hidden, so the callback already stored is never overwritten.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            customView = view;
            customViewCallback = callback;
            customViewContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            // Hiding the page and showing the container swaps what the layout displays;
            // onHideCustomView swaps them back.
            contentView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.VISIBLE);
        }

        @Override
        public void onHideCustomView() {
            // Does nothing when no player is showing, so hideCustomView() may be called whether or
            // not full screen is on.
            if (customView == null) {
                return;
            }
            customViewContainer.removeView(customView);
            customViewContainer.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            // State is cleared before the page is told. If the callback leads back into
            // onHideCustomView, customView is already null and the call returns at once.
            customView = null;
            WebChromeClient.CustomViewCallback callback = customViewCallback;
            customViewCallback = null;
            callback.onCustomViewHidden();
        }
    }
}
