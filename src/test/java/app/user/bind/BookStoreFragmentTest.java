/*
 * Drives the search screen. It types a keyword, switches to the book tab and waits until
 * BookStoreFragment's list holds two rows, then checks the second row's title. It then switches
 * two tabs away and back, and waits for a list object different from the first with the two rows
 * loaded again. That shows the fragment's view was rebuilt and its data reloaded. bookList looks
 * the fragment up on each call, because the view it returns can be destroyed and replaced.
 */
package app.user.bind;

import static com.beldevo.client.vip.VipTests.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.beldevo.client.R;
import com.beldevo.client.activity.SearchActivity;
import com.beldevo.client.vip.VipScreenTest;
import com.beldevo.client.vip.VipTests;

import org.junit.Test;
import org.robolectric.Robolectric;


public class BookStoreFragmentTest extends VipScreenTest {

    @Test
    public void searchTabFindsBooksByKeyword() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_content)).setText("零售");
        // Running the pending transactions attaches the book fragment now rather than on a later
        // looper pass.
        search.findViewById(R.id.tv_tag_sj).performClick();
        search.getSupportFragmentManager().executePendingTransactions();
        waitFor(() -> bookList(search) != null && bookList(search).getAdapter().getItemCount() == 2);
        RecyclerView list = bookList(search);
        TextView title = VipTests.row(search, list, 1).findViewById(R.id.p_title);
        assertEquals("新零售实战", title.getText().toString());

        // two pages on, the pager drops the book page's view; coming back rebuilds it
        search.findViewById(R.id.tv_tag_zt).performClick();
        search.findViewById(R.id.tv_tag_sp).performClick();
        search.findViewById(R.id.tv_tag_sj).performClick();
        // The reference comparison needs a new RecyclerView instance, so a list that was only
        // refreshed in place would not pass.
        waitFor(() -> bookList(search) != list && bookList(search).getAdapter().getItemCount() == 2);
    }

    /**
     * Returns the list of the first BookStoreFragment that has a view, or null while none is
     * attached or its view is destroyed, which is why callers check for null first.
     */
    private static RecyclerView bookList(SearchActivity search) {
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            if (f instanceof BookStoreFragment && f.getView() != null) {
                return f.getView().findViewById(R.id.content_list);
            }
        }
        return null;
    }
}
