package com.beldevo.client.vip.ui.activity;

import static com.beldevo.client.vip.VipTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.beldevo.client.R;
import com.beldevo.client.network.domain.bean.MyAddressListBean;
import com.beldevo.client.vip.VipScreenTest;
import com.beldevo.client.vip.VipTests;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Lists;

public class AddressOptActivityTest extends VipScreenTest {

    @Before
    public void setUp() throws Exception {
        VipTests.logIn("100001", "林小零");
    }

    private JsonArray addresses() {
        return vipList("addresses");
    }

    private static void fill(AddressOptActivity opt, String name, String phone, String address) {
        ((EditText) opt.findViewById(R.id.name)).setText(name);
        ((EditText) opt.findViewById(R.id.phone)).setText(phone);
        ((EditText) opt.findViewById(R.id.address)).setText(address);
    }

    private AddressOptActivity edit(int id) {
        JsonObject a = Lists.find(addresses(), "id", String.valueOf(id));
        MyAddressListBean.DataBean bean = new MyAddressListBean.DataBean();
        bean.setId(id);
        bean.setName(Lists.text(a, "name"));
        bean.setPhone(Lists.text(a, "phone"));
        bean.setAddress(Lists.text(a, "address"));
        bean.setIsdefault(Lists.number(a, "isdefault", 0));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AddressOptActivity.class)
                .putExtra("isEditMode", true).putExtra("dataBean", bean);
        return Robolectric.buildActivity(AddressOptActivity.class, start).setup().get();
    }

    @Test
    public void addsAsDefaultEditsAndDeletes() {
        AddressOptActivity add = Robolectric.buildActivity(AddressOptActivity.class).setup().get();
        fill(add, "林小零", "12345", "广州市天河路3号");
        add.findViewById(R.id.save).performClick();
        assertEquals("请检查你的输入", ShadowToast.getTextOfLatestToast());
        fill(add, "林小零", "13800000001", "广州市天河路3号");
        add.findViewById(R.id.default_switch).performClick();
        add.findViewById(R.id.save).performClick();
        waitFor(add::isFinishing);
        JsonObject added = Lists.find(addresses(), "address", "广州市天河路3号");
        assertEquals(1, Lists.number(added, "isdefault", 0));
        assertEquals(0, Lists.number(Lists.find(addresses(), "id", "12"), "isdefault", 1));

        AddressOptActivity edit = edit(11);
        assertEquals("上海市黄浦区南京东路1号", ((EditText) edit.findViewById(R.id.address)).getText().toString());
        fill(edit, "林小零", "13800000001", "上海市黄浦区南京东路100号");
        edit.findViewById(R.id.save).performClick();
        waitFor(edit::isFinishing);
        assertEquals("上海市黄浦区南京东路100号", Lists.text(Lists.find(addresses(), "id", "11"), "address"));

        AddressOptActivity delete = edit(11);
        delete.findViewById(R.id.delete).performClick();
        waitFor(delete::isFinishing);
        assertNull(Lists.find(addresses(), "id", "11"));
    }
}
