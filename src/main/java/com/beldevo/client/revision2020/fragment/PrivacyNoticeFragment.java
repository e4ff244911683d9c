/*
 * Shows a privacy notice dialog that the user cannot dismiss by back press or outside touch, with
 * two tappable colored spans in its text, and reports the user's choice through ResultListener.
 * The caller sets the listener with setListener, which returns the fragment for chaining, before
 * showing it. onCreateView inflates the layout and wires the text and both buttons in initViews.
 * onStart then stretches the window to the full display width and blocks every dismissal path
 * except the buttons. Accepting stores the privacy_notice flag and, when a token is saved, posts
 * the device config to a server through sendUserConfig, whose response is only logged.
 */
package com.beldevo.client.revision2020.fragment;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.base.AppGlobals;
import app.util.PrefUtils;
import app.widget.ColorSpan;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.beldevo.client.R;
import com.beldevo.client.activity.BrowserActivity;
import com.beldevo.client.activity.LinkXieyiActivity;
import com.beldevo.client.entity.User;

public class PrivacyNoticeFragment extends DialogFragment {
    /**
     * Optional; both button handlers check it for null before calling it.
     */
    private ResultListener listener;
    /**
     * Static accessor used by the anonymous click handlers to read the listener of the outer
     * instance; it returns null when setListener was never called.
     */
    public static ResultListener getListener(PrivacyNoticeFragment privacyNoticeFragment) {
        return privacyNoticeFragment.listener;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.privacy_notice_layout, container, false);
        initViews(view);
        return view;
    }


    @Override
    public void onStart() {
        super.onStart();

        // Sizing happens here rather than in onCreateView because the dialog window is ready once
        // the fragment starts; the width becomes the full display width and the height keeps the
        // window's current value.
        DisplayMetrics dm = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Together with the key listener below, this leaves the two buttons as the only way to
        // close the dialog.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes back presses so they never reach the dialog; all other
                // keys fall through.
                if (keyCode == event.KEYCODE_BACK)
                    return true;
                return false;
            }
        });
    }

    private void initViews(View view) {
        TextView content = (TextView) view.findViewById(R.id.content);
        SpannableString spannableString = new SpannableString("欢迎使用示例app，在您使用示例app前，请认真阅读并了解我们的《注册协议》及《隐私政策》。\n" +
                "如您选择仅浏览模式，我们将仅为您提供示例新闻的浏览功能，包括新闻资讯内容展示、推送、阅读。\n" +
                "为提供上述服务，我们可能会获取及使用您的设备信息。\n" +
                "同时，我们可能在您使用相关功能或服务时，需要在您的设备中开启特定的访问权限，以实现这些权限所涉及的功能可以正常使用，包括：\n" +
                "1、在您开启网络权限后，可实现使用网络浏览示例新闻内容。\n" +
                "2、在您开启系统通知权限后，您允许我们可以向您发送通知。\n" +
                "3、在您开启相机权限后，您允许我方访问相机，以便您拍摄上传照片。\n" +
                "上述功能不会默认开启，我们会在相关的应用场景中向您申请，只有经过您明示授权才会开启、在实现功能或服务时使用，不会在功能或服务不需要时通过您授权的权限手机信息。");
        // Span offsets are character indices into the notice text above; editing that text shifts
        // the ranges the two clickable spans cover, so both index pairs must be recomputed with
        // it.
        spannableString.setSpan(new ColorSpan(getActivity(), Color.parseColor("#55A4A5"), false){
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(getActivity(), LinkXieyiActivity.class));
            }
        }, 32, 38, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ColorSpan(getActivity(), Color.parseColor("#55A4A5"), false){
            @Override
            public void onClick(View widget) {
                // A URL saved under perinfo_url is used first; an empty or missing value falls
                // back to the built-in page.
                String url = PrefUtils.getString(getActivity(), "perinfo_url");
                if (TextUtils.isEmpty(url)) {
                    startActivity(new Intent(getActivity(), BrowserActivity.class).putExtra("url", "http://m.newsapp.example/perinfo.htm"));
                }
                else {
                    startActivity(new Intent(getActivity(), BrowserActivity.class).putExtra("url", url));
                }
            }
        }, 39, 46, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what routes taps on the spans to their onClick; without it the
        // colored text would not respond.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setText(spannableString);
        TextView scan = (TextView) view.findViewById(R.id.scan);
        TextView again = (TextView) view.findViewById(R.id.again);
        // Declining closes the notice and reports false, but nothing is persisted, so
        // privacy_notice stays unset.
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (getListener(PrivacyNoticeFragment.this) != null)
                    getListener(PrivacyNoticeFragment.this).onResult(false);
            }
        });
        again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acceptance is persisted under privacy_notice before the dialog closes and before
                // the listener receives true.
                PrefUtils.putBoolean(getActivity(), "privacy_notice", true);
                dismiss();
                if (getListener(PrivacyNoticeFragment.this) != null)
                    getListener(PrivacyNoticeFragment.this).onResult(true);
                // The config upload runs only when a token has been saved; with none stored, the
                // null default skips it.
                String token = PrefUtils.getStringOrDefault(getActivity(), "token", null);
                if (token != null) {
                    sendUserConfig(token);
                }
            }
        });
    }
    /**
     * Sends the push registration id, the token, the user id and the device brand as form fields.
     * The user id comes from the first User row in the local database and stays an empty string
     * when there is no row or the lookup throws DbException. The request is sent asynchronously,
     * and its outcome reaches only ResponseLogCallback.
     */
    public void sendUserConfig(String token) {
        User user = null;
        try {
            user = AppGlobals.dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        String userid = "";
        if (user != null) {
            userid = user.getUserid();
        }
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("IemiCode", AppGlobals.pushRegId);
        params.addBodyParameter("Token", token);
        params.addBodyParameter("Userid", userid);
        params.addBodyParameter("Device", AppGlobals.brand);
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://newapi.newsapp.example/api/newsapp/UserConfig", params, new ResponseLogCallback());
    }

    /**
     * Returns this so the call can be chained onto the fragment's construction.
     */
    public PrivacyNoticeFragment setListener(ResultListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Logs the response body on success and ignores failures, so the accept flow never waits on or
     * reacts to the upload.
     */
    public class ResponseLogCallback extends RequestCallBack<String> {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            Log.i("info2", responseInfo.result);

        }

        @Override
        public void onFailure(HttpException e, String s) {

        }
    }


    /**
     * Receives true when the user presses the again button and false when the user presses the
     * scan button.
     */
    public interface ResultListener {
        void onResult(boolean result);
    }
}
