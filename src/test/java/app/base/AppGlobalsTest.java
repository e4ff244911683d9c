/*
 * Checks, under Robolectric, that the logged-in user kept in AppGlobals.dbUtils can be saved, read
 * back, changed in a single column and deleted. Once the table is emptied, findFirst returns null
 * rather than a stale row.
 */
package app.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.beldevo.client.entity.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppGlobalsTest {

    /** The logged-in user is one row of the "beldevo2" database that LinkApplication opens. */
    @Test
    public void theUserRowIsSavedUpdatedAndDeleted() throws Exception {
        User user = new User();
        user.setUserid("100001");
        user.setNetname("林小零");
        AppGlobals.dbUtils.save(user);

        User stored = AppGlobals.dbUtils.findFirst(User.class);
        assertEquals("林小零", stored.getNetname());
        stored.setMobile("13800000001");
        // Only the mobile column is named for writing, so the re-read below shows whether that one
        // value reached the stored row.
        AppGlobals.dbUtils.update(stored, "mobile");
        assertEquals("13800000001", AppGlobals.dbUtils.findFirst(User.class).getMobile());

        AppGlobals.dbUtils.deleteAll(User.class);
        assertNull(AppGlobals.dbUtils.findFirst(User.class));
    }
}
