package com.beldevo.client.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.beldevo.client.AppTestSupport;
import com.beldevo.client.LinkApplication;
import com.beldevo.client.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class PictureDetailActivityTest {

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** As the gallery push's notification opens it. */
    private static PictureDetailActivity open(int id) {
        PictureDetailActivity detail = Robolectric.buildActivity(PictureDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PictureDetailActivity.class).putExtra("id", id))
                .setup().get();
        ViewPager pager = detail.findViewById(R.id.pic_container);
        AppTestSupport.waitFor(() -> pager.getAdapter() != null || detail.isFinishing());
        return detail;
    }

    @Test
    public void aGalleryShowsItsPicturesAndReadsThemBackOffline() {
        PictureDetailActivity online = open(2001);
        assertEquals(2, ((ViewPager) online.findViewById(R.id.pic_container)).getAdapter().getCount());

        ((LinkApplication) RuntimeEnvironment.getApplication()).netState = -1;
        server.stop();
        PictureDetailActivity offline = open(2001);
        assertEquals(2, ((ViewPager) offline.findViewById(R.id.pic_container)).getAdapter().getCount());

        PictureDetailActivity notCached = open(2002);
        assertTrue(notCached.isFinishing());
        assertEquals("未找到相关数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnknownGalleryClosesTheScreen() {
        PictureDetailActivity detail = open(9);
        assertTrue(detail.isFinishing());
        assertEquals("图集不存在", ShadowToast.getTextOfLatestToast());
    }
}
