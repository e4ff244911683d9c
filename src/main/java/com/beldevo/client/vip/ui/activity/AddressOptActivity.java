/*
 * Screen for adding a new delivery address, or for editing or deleting one passed in. onCreate
 * reads the "isEditMode" flag and the "dataBean" extra, then initForm loads the first stored User
 * and, in edit mode, fills the form from the bean. save checks the input and calls
 * VipApi.saveAddress with id 0 for a new address or the bean's id for an edit; delete sends status
 * 2 for the edited address. Every reply reaches the main-thread handler, which closes the screen
 * with RESULT_OK on code 1 and otherwise shows a toast.
 */
package com.beldevo.client.vip.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.util.StringUtils;
import app.api.VipApi;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.beldevo.client.BaseBDMDActivity;
import com.beldevo.client.R;
import com.beldevo.client.entity.User;
import com.beldevo.client.network.domain.bean.MyAddressListBean;
import com.beldevo.client.vip.http.bean.VipCommonBean;

import java.io.Serializable;

public class AddressOptActivity extends BaseBDMDActivity {

    @ViewInject(R.id.title)
    private TextView titleView;

    @ViewInject(R.id.name)
    private EditText nameInput;

    @ViewInject(R.id.phone)
    private EditText phoneInput;

    @ViewInject(R.id.address)
    private EditText addressInput;

    @ViewInject(R.id.default_switch)
    private ImageView defaultSwitchView;

    /**
     * Created from daoConfig in initForm and used only to read the stored user.
     */
    private DbUtils dbUtils;

    /**
     * First User row in the local database; its userid goes with every request this screen sends.
     */
    private User user = null;

    /**
     * Taken from the "isEditMode" extra; it decides between update and add in save, and between a
     * server delete and a plain close in delete.
     */
    private boolean editMode = false;

    /**
     * Address being edited, cast from the "dataBean" extra; it is only read when editMode is true.
     */
    private MyAddressListBean.DataBean addressBean = null;

    /**
     * Runs on the main thread so the replies can touch views; only a what of 200 carrying a
     * VipCommonBean counts as a reply, and anything else gets the generic failure toast.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 200 && msg.obj instanceof VipCommonBean) {
                VipCommonBean bean = (VipCommonBean) msg.obj;
                if (bean.getCode() == 1) {
                    showToast("操作成功");
                    // The result is set before finish so the launching screen receives RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToast(bean.getMsg());
                }
            } else {
                showToast("操作失败");
            }
        }
    };

    private void initForm() {
        try {
            dbUtils = DbUtils.create(daoConfig);
            user = dbUtils.findFirst(User.class);
        } catch (DbException e) {
            e.printStackTrace();
        }

        // The switch tag mirrors isdefault: 1 gives tag 1 and the open image, and any other value
        // gives a null tag and the closed image, because save reads only whether the tag is null.
        if (editMode) {
            titleView.setText("编辑收货地址");
            nameInput.setText(addressBean.getName());
            phoneInput.setText(addressBean.getPhone());
            addressInput.setText(addressBean.getAddress());
            if (addressBean.getIsdefault() == 1) {
                defaultSwitchView.setImageResource(R.drawable.switch_open);
                defaultSwitchView.setTag(1);
            } else {
                defaultSwitchView.setImageResource(R.drawable.switch_close);
                defaultSwitchView.setTag(null);
            }
        } else {
            titleView.setText("添加收货地址");
        }
    }

    /**
     * Uses the same saveAddress call as updateAddress, with 0 in place of an existing address id.
     */
    private void addAddress(String name, String phone, String address, boolean isDefault) {
        VipApi.saveAddress(name, phone, address, isDefault, user.getUserid(), 0, handler);
    }

    /**
     * Sends status 2 for the address id; the reply is handled by the same handler as a save.
     */
    private void deleteAddress(int id) {
        VipApi.updateAddressStatus(user.getUserid(), id, 2, handler);
    }

    private void updateAddress(String name, String phone, String address, boolean isDefault, int id) {
        VipApi.saveAddress(name, phone, address, isDefault, user.getUserid(), id, handler);
    }

    @OnClick(R.id.back)
    public void back(View view) {
        finish();
    }

    // A non-null tag marks the switch as "on"
    @OnClick(R.id.default_switch)
    public void defaultSwitch(View view) {
        // The tag, not the image, carries the state, so the tag and the image must always be
        // changed together.
        if (view.getTag() == null) {
            view.setTag(1);
            defaultSwitchView.setImageResource(R.drawable.switch_open);
        } else {
            view.setTag(null);
            defaultSwitchView.setImageResource(R.drawable.switch_close);
        }
    }

    @OnClick(R.id.delete)
    public void delete(View view) {
        // An address that has not been saved yet has nothing stored to delete, so in add mode the
        // button only closes the screen.
        if (editMode) {
            deleteAddress(addressBean.getId());
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_opt_activity);
        ViewUtils.inject(this);
        editMode = getIntent().getBooleanExtra("isEditMode", false);
        Serializable s = getIntent().getSerializableExtra("dataBean");
        // A missing extra leaves addressBean null; a present one must be a
        // MyAddressListBean.DataBean, or the cast throws.
        if (s != null) {
            addressBean = (MyAddressListBean.DataBean) s;
        }

        // initForm writes to views and reads addressBean, so it must run after ViewUtils.inject
        // and after the extras are read.
        initForm();
    }

    @OnClick(R.id.save)
    public void save(View view) {
        String name = nameInput.getEditableText().toString();
        String phone = phoneInput.getEditableText().toString();
        String address = addressInput.getEditableText().toString();
        // All three fields must be non-empty and the phone must pass StringUtils.isPhoneNumber;
        // otherwise no request is sent.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(address) ||
                !StringUtils.isPhoneNumber(phone)) {
            showToast("请检查你的输入");
            return;
        }

        boolean isDefault = defaultSwitchView.getTag() != null;
        if (editMode) {
            updateAddress(name, phone, address, isDefault, addressBean.getId());
        } else {
            addAddress(name, phone, address, isDefault);
        }
    }
}
