/*
 * Dialog that binds a mobile number to the locally stored user: the user enters a number, requests
 * an SMS code, types the code and submits. Both requests go through VipApi with one main-thread
 * Handler, which tells the replies apart by the type of msg.obj. The resend countdown is split
 * between a counter on the application object, which outlives the dialog, and a local
 * CountDownTimer that only updates the button. When the dialog is reopened, setupViews resumes the
 * label from that shared counter. After a successful bind, the number is saved to the local user,
 * an event is posted and the dialog closes.
 */
package app.user.bind;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.api.VipApi;
import app.base.AppGlobals;
import app.event.IdNamePair;
import app.util.StringUtils;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.LinkApplication;
import com.beldevo.client.R;
import com.beldevo.client.entity.User;
import com.beldevo.client.vip.http.bean.VipUserBindMobileBean;
import com.beldevo.client.vip.http.bean.VipUserBindMobileSendSMSBean;

import org.greenrobot.eventbus.EventBus;

/**
 * 绑定手机号码界面
 */
public class BindMobileDialog extends DialogFragment {

    /**
     * Filled by ViewUtils.inject in onCreateView, so these views are null until then.
     */
    @ViewInject(R.id.phone)
    private EditText phoneInput;

    @ViewInject(R.id.code)
    private EditText codeInput;

    @ViewInject(R.id.getcode)
    private TextView getCodeButton;


    /**
     * At most one timer runs, because each new one cancels the previous one and onDestroy cancels
     * the last.
     */
    private CountDownTimer countDownTimer;

    /**
     * First User row read from the local database in setupViews; its id is sent on submit, and its
     * mobile is updated after a successful bind.
     */
    private User user ;


    @OnClick(R.id.btn_submit)
    public void submitBind(View v) {
        String phone = phoneInput.getText().toString().trim();
        String code  = codeInput.getText().toString().trim();
        // Only emptiness is checked here after trimming; the number format is checked on the
        // get-code button.
        if(StringUtils.isEmpty(phone) || StringUtils.isEmpty(code)){
            Toast.makeText(getContext(), "手机号或验证码为空", Toast.LENGTH_SHORT).show();
            return;
        }

        // The reply arrives later on handler as what 200 with a VipUserBindMobileBean.
        VipApi.bindMobile(user.getUserid(),phone,code,handler);
    }

    @OnClick(R.id.iv_close)
    public void onCancelClick(View v){
        this.dismiss();
    }



    private void setupViews(){


        try {
            // If the query throws, the exception is printed and user keeps its previous value.
            user = AppGlobals.dbUtils.findFirst(User.class);
        }catch (Exception e){
            e.printStackTrace();
        }

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String number = phoneInput.getText().toString().trim();
                if(!StringUtils.isMobileNumber(number)){
                    Toast.makeText(getContext(), "手机号码格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A new SMS is sent only when the shared counter is zero; while it runs, taps do
                // nothing more.
                if(LinkApplication.getApp().timeCountDown == 0) {
                    // 发送短信
                    VipApi.sendBindMobileSms(number,handler);

                    // The button is disabled and its label set at once, so it shows 60 seconds
                    // before the first tick.
                    getCodeButton.setClickable(false);
                    getCodeButton.setText("重发60S");
                    getCodeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.custom_grey_dark));

                    // Starts the app-level countdown, which lets a reopened dialog know how many
                    // seconds are left.
                    LinkApplication.getApp().timeCountDown();

                    if(countDownTimer != null){
                        countDownTimer.cancel();
                    }
                    // 60 000 ms with 1 000 ms ticks; the label uses integer division, e.g. 59 600
                    // ms shows "重发59S".
                    countDownTimer = new CountDownTimer(60 * 1000,1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            getCodeButton.setClickable(false);
                            getCodeButton.setText("重发" +(millisUntilFinished/1000) +"S");
                            getCodeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.custom_grey_dark));
                        }

                        @Override
                        public void onFinish() {
                            // Restores clickability, the get-code label and the blue colour once
                            // the time runs out.
                            getCodeButton.setClickable(true);
                            getCodeButton.setText("获取验证码");
                            getCodeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.costom_blue_bc));
                        }
                    }.start();
                }
            }
        });

        // Reopened during a countdown: with 25 left, the label reads "重发25S" and a 25 000 ms timer
        // carries on from there.
        if(LinkApplication.getApp().timeCountDown > 0){
            getCodeButton.setClickable(false);
            getCodeButton.setText("重发"+LinkApplication.getApp().timeCountDown +"S");
            getCodeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.custom_grey_dark));
            if(countDownTimer != null){
                countDownTimer.cancel();
            }
            countDownTimer = new CountDownTimer(LinkApplication.getApp().timeCountDown * 1000,1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    getCodeButton.setClickable(false);
                    getCodeButton.setText("重发" +(millisUntilFinished/1000) +"S");
                    getCodeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.custom_grey_dark));
                }

                @Override
                public void onFinish() {
                    getCodeButton.setClickable(true);
                    getCodeButton.setText("获取验证码");
                    getCodeButton.setTextColor(ContextCompat.getColor(getContext(), R.color.costom_blue_bc));
                }
            }.start();
        }
    }


    /**
     * Bound to the main looper, so toasts and view changes run on the UI thread whichever thread
     * posts the reply.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // getContext is null once the fragment is detached; the reply is then dropped.
            if(getContext() == null){
                return;
            }
            // SMS reply: code 0 shows a success toast, otherwise the server's msg is shown.
            if(msg.what == 200 ){
                if(msg.obj instanceof VipUserBindMobileSendSMSBean){
                    VipUserBindMobileSendSMSBean sendSMSBean = (VipUserBindMobileSendSMSBean)msg.obj;
                    Log.i("info2",sendSMSBean.toString());
                    if(sendSMSBean.getCode() == 0){
                        Toast.makeText(getContext(), "发送成功", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getContext(), sendSMSBean.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            if(msg.what == 200 ){

                if(msg.obj instanceof VipUserBindMobileBean){
                    VipUserBindMobileBean bindMobileBean = (VipUserBindMobileBean)msg.obj;
                    Log.i("info2",bindMobileBean.toString());
                    if(bindMobileBean.getCode() == 0){
                        Toast.makeText(getContext(), "绑定成功", Toast.LENGTH_SHORT).show();
                        // The number stored is the current input text, not a value from the reply,
                        // and only the mobile column is updated.
                        user.setMobile(phoneInput.getText().toString().trim());
                        try {
                            AppGlobals.dbUtils.update(user,"mobile");
                        }catch (DbException e){
                            e.printStackTrace();
                        }
                        //统一发送绑定成功信号
                        EventBus.getDefault().post(new IdNamePair(AppGlobals.EventIds.MOBILE_BOUND));

                        BindMobileDialog.this.dismiss();
                    }else{
                        Toast.makeText(getContext(), bindMobileBean.getMsg(), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the DialogFragment places the view in its own window.
        View view = inflater.inflate(R.layout.user_bindmobile_layout,container,false);

        // Injection must come before setupViews, which uses the injected views.
        ViewUtils.inject(this,view);

        setupViews();

        return view;
    }

    /**
     * Cancelling the timer stops ticks from touching destroyed views, and removing messages drops
     * replies still queued; the app-level counter keeps running.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The window exists by onStart: it gets the full screen width with its height unchanged and a
     * transparent background. Outside touches and default cancelling are turned off.
     */
    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        getDialog().getWindow().setLayout(dm.widthPixels, getDialog().getWindow().getAttributes().height);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed and closes the dialog explicitly, since cancelling is disabled
                // above.
                if (keyCode == KeyEvent.KEYCODE_BACK ) {
                    BindMobileDialog.this.dismiss();
                    return true;
                }
                return false;
            }
        });
    }
}
