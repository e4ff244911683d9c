/*
 * Tests the mine tab's member check and the mobile binding that follows it, against the server and
 * helpers that VipScreenTest provides. showMineAgain builds the main screen and switches tabs
 * until the mine tab is shown a second time. Depending on the server's account data, that either
 * sends the member to the login screen and deletes the local user row, or opens BindMobileDialog.
 * The binding test then goes through the SMS code countdown and submits the code the server
 * issued.
 */
package app.brand.list;

import static com.beldevo.client.vip.VipTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.base.AppGlobals;
import app.user.bind.BindMobileDialog;

import com.beldevo.client.LinkApplication;
import com.beldevo.client.R;
import com.beldevo.client.activity.MainActivity;
import com.beldevo.client.entity.User;
import com.beldevo.client.revision2020.activity.NewLoginActivity;
import com.beldevo.client.vip.VipScreenTest;
import com.beldevo.client.vip.VipTests;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.Lists;

/** The mine tab's single-device check for members and the mobile binding it leads to. */
public class MineFragmentDeviceCheckTest extends VipScreenTest {

    @Before
    public void setUp() throws Exception {
        // The flag is a static field, so it is set again before each test rather than carried over
        // from an earlier one.
        LinkApplication.tagBindMobile = true;
    }

    /** Shows the mine tab again after another tab, which runs the check. */
    private static MainActivity showMineAgain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int tab : new int[] {R.id.main_tab_mine, R.id.main_tab_member, R.id.main_tab_mine}) {
            main.findViewById(tab).performClick();
            // Each tab switch is applied before the next click. Without this, the three clicks
            // could merge into pending transactions, and the mine tab would not be shown again
            // after the member tab.
            main.getSupportFragmentManager().executePendingTransactions();
        }
        return main;
    }

    @Test
    public void aMemberLoggedInOnAnotherDeviceIsLoggedOut() throws Exception {
        VipTests.logIn("100002", "周小二", 10, "2027-01-01", 100, "");
        MainActivity main = showMineAgain();
        // peekNextStartedActivity leaves the intent queued, so the condition can be polled
        // repeatedly without using it up.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null
                && NewLoginActivity.class.getName().equals(shadowOf(main).peekNextStartedActivity().getComponent().getClassName()));
        waitFor(() -> {
            try {
                return AppGlobals.dbUtils.findFirst(User.class) == null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aMemberWithoutMobileBindsOneWithAnSmsCode() throws Exception {
        // Clears the mobile of the first server user, the one logged in below, so the check finds
        // a member without a mobile and opens the bind dialog.
        server.area("account").getAsJsonArray("users").get(0).getAsJsonObject().addProperty("mobile", "");
        VipTests.logIn("100001", "林小零", 10, "2027-01-01", 100, "");
        MainActivity main = showMineAgain();
        waitFor(() -> findDialog(main) != null && findDialog(main).getDialog() != null);
        BindMobileDialog dialog = findDialog(main);
        EditText phone = dialog.getDialog().findViewById(R.id.phone);
        TextView getCode = dialog.getDialog().findViewById(R.id.getcode);
        phone.setText("1360000");
        // A seven-digit number fails the format check, so no code is asked for and the button text
        // stays as it was.
        getCode.performClick();
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
        phone.setText("13600000006");
        getCode.performClick();
        // The countdown starts at 60 as soon as the request is sent, before the server's reply
        // gives the success toast.
        assertEquals("重发60S", getCode.getText().toString());
        waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // Three idle seconds take the countdown from 60 to 57, one second per tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("重发57S", getCode.getText().toString());

        // The server keeps the code it issued under the phone number, so the test can enter the
        // real code.
        JsonObject codes = server.area("vip").getAsJsonObject("smsCodes");
        ((EditText) dialog.getDialog().findViewById(R.id.code)).setText(codes.get("13600000006").getAsString());
        dialog.getDialog().findViewById(R.id.btn_submit).performClick();
        waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        // The bound mobile is checked both in the local user row and in the server's user record.
        assertEquals("13600000006", AppGlobals.dbUtils.findFirst(User.class).getMobile());
        assertEquals("13600000006", Lists.text(
                server.area("account").getAsJsonArray("users").get(0).getAsJsonObject(), "mobile"));
    }

    /**
     * Returns null until the dialog fragment has been added.
     */
    private static BindMobileDialog findDialog(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BindMobileDialog) {
                return (BindMobileDialog) f;
            }
        }
        return null;
    }
}
