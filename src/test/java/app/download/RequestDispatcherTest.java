/*
 * Tests the shared RequestDispatcher singleton against the local server, with the home feed screen
 * as a real consumer of its replies. setUp registers a recording listener and tearDown removes it,
 * so each test sees only the deliveries made while it runs. The listener adds one string per
 * delivered result. It blocks inside the delivery of request 51 until the latch opens, which lets
 * the test hold the queue behind one delivery. The first test counts retries through the server's
 * feedFailures counter; the second checks queue order, cancellation, and that the feed ignores a
 * reply with an id it did not send.
 */
package app.download;

import static com.beldevo.client.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import app.brand.list.ChannelFragment2Test;
import app.net.request.ArticleListApi;
import app.net.request.FastNewsListApi;
import app.net.request.HomePageApi;
import app.net.task.RequestConfig;
import app.net.task.ResultCallback;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.activity.MainActivity;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.LocalServer;

/** The request queue as the home feed uses it. */
@RunWith(RobolectricTestRunner.class)
public class RequestDispatcherTest {

    /** One delivered result: "<api>:<request id>:<null or bean>". */
    private final List<String> results = new CopyOnWriteArrayList<>();
    /** Holds the delivery of request 51 until opened. */
    private final CountDownLatch gate = new CountDownLatch(1);
    /**
     * The test thread reads results while deliveries add to it, hence the copy-on-write list. Only
     * request 51 blocks here, so every other delivery returns at once.
     */
    private final ResultCallback recorder = (type, id, data) -> {
        results.add(type.getSimpleName() + ":" + id + ":" + (data == null ? "null" : "bean"));
        if (id == 51L) {
            try {
                // The five-second bound keeps a never-opened gate from blocking forever; the
                // boolean result is ignored, so a timeout simply lets the delivery finish.
                gate.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    };
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // startServer also reopens this test's database and clears static state left by an earlier
        // test.
        server = AppTestSupport.startServer();
        RequestDispatcher.getInstance().addListener(recorder);
    }

    @After
    public void tearDown() {
        // The gate is opened before the listener is removed, so a delivery still blocked on
        // request 51 returns at once instead of waiting out its five seconds.
        gate.countDown();
        RequestDispatcher.getInstance().removeListener(recorder);
        server.stop();
    }

    /**
     * params are alternating key and value, e.g. ("type", "3") adds type=3; pageNo is always "1"
     * unless a pair overrides it. An odd count of params throws at params[i + 1].
     */
    private static RequestConfig request(Class api, long id, String... params) {
        RequestConfig config = new RequestConfig();
        config.setTargetType(api);
        Map<String, String> headers = new HashMap<>();
        headers.put("pageNo", "1");
        for (int i = 0; i < params.length; i += 2) {
            headers.put(params[i], params[i + 1]);
        }
        config.setParams(headers);
        config.setRequestId(id);
        return config;
    }

    /**
     * Builds MainActivity and idles until the channel page has a view and its list holds at least
     * one row, that is, until the home feed reply has been shown.
     */
    private MainActivity homeFeed() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ChannelFragment2Test.page(main) != null && ChannelFragment2Test.page(main).getView() != null
                && ChannelFragment2Test.listOf(ChannelFragment2Test.page(main)).getAdapter().getItemCount() > 0);
        return main;
    }

    @Test
    public void aFailedCallIsRetriedOnceThenDeliveredAsNull() {
        // One broken reply: the retry brings the home feed.
        server.area("home").addProperty("feedFailures", 1);
        MainActivity main = homeFeed();
        // 18 rows show the feed loaded on the retry; the counter dropping from 1 to 0 shows
        // exactly one failed reply was used up.
        assertEquals(18, ChannelFragment2Test.listOf(ChannelFragment2Test.page(main)).getAdapter().getItemCount());
        assertEquals(0, server.area("home").get("feedFailures").getAsInt());

        // Two broken replies: listeners get null, and no third call is made.
        results.clear();
        // With 3 failures set, the first call and its one retry use two and leave 1. A third call
        // would have brought it to 0, which the assertion below rules out.
        server.area("home").addProperty("feedFailures", 3);
        RequestDispatcher.getInstance().enqueue(request(HomePageApi.class, 41L, "userid", ""));
        waitFor(() -> results.contains("HomePageApi:41:null"));
        assertEquals(1, server.area("home").get("feedFailures").getAsInt());
    }

    @Test
    public void requestsWaitTheirTurnAndRepliesGoOnlyToTheirRequester() throws Exception {
        MainActivity main = homeFeed();
        RecyclerView feed = ChannelFragment2Test.listOf(ChannelFragment2Test.page(main));
        results.clear();

        // Until the first result has reached every listener the others wait in the queue, so a
        // cancelled one never goes out.
        RequestDispatcher dispatcher = RequestDispatcher.getInstance();
        RequestConfig waiting = request(FastNewsListApi.class, 52L);
        // This delivery stays blocked in the recorder until the gate opens; once results holds its
        // entry, the dispatcher is still inside that delivery.
        dispatcher.enqueue(request(HomePageApi.class, 51L, "userid", ""));
        waitFor(() -> results.size() == 1);
        dispatcher.enqueue(waiting);
        dispatcher.enqueue(request(ArticleListApi.class, 53L, "type", "3"));
        // Request 52 is cancelled while it is still queued behind the blocked delivery, so it is
        // dropped before it is sent.
        dispatcher.cancel(waiting);
        // The 300 ms pause gives the dispatcher time to send the queued requests if it did not
        // wait; the count staying at 1 shows it waited.
        Thread.sleep(300);
        assertEquals(1, results.size());
        gate.countDown();
        waitFor(() -> results.size() == 2);
        assertEquals("HomePageApi:51:bean", results.get(0));
        assertEquals("ArticleListApi:53:bean", results.get(1));

        // The home page reply with an id the feed did not send leaves the feed as it was.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The count is still 18, so the feed ignored the reply to request 51, which it did not
        // send.
        assertEquals(18, feed.getAdapter().getItemCount());
        assertTrue(results.stream().noneMatch(r -> r.startsWith("FastNewsListApi")));
    }
}
