package com.ixvilia.notice;

import static com.ixvilia.TestSupport.*;
import static org.junit.Assert.*;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import androidx.viewpager.widget.ViewPager;

import com.ixvilia.web.fragment.WebViewFragment;
import com.ixvilia.widget.AppConfig;
import com.ixvilia.widget.RefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    private ViewPager pager;

    // opens the notice page; returns the list of tab 0 (game news) or tab 1 (platform notices)
    private RefreshListView open(int tab) throws Exception {
        activity.getFragmentManager().beginTransaction().replace(id("zz_fragment_container"), new NoticeFragment()).commitNow();
        pager = view("zz_viewpager");
        // the first layout makes the pages, as on a device, before the main thread takes the first answer
        layout(720, 1280);
        return view(pager.getChildAt(tab), "zz_lv_zixun");
    }

    // the first row under the refresh header, as the list lays it out; at rest the header takes no height
    private static String firstRow(RefreshListView list) {
        layout(720, 1280);
        assertEquals(0, list.getChildAt(0).getHeight());
        return text(list.getChildAt(1), "zz_tv_title");
    }

    private static ListAdapter rows(RefreshListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private NoticePagerAdapter pages() {
        return (NoticePagerAdapter) pager.getAdapter();
    }

    @Test
    public void gameNewsPageUntilAShortPageThenRefreshAndOpenOne() throws Exception {
        signIn("player01", "123456");
        AppConfig.gameId = "2217"; // the seed's game (its news are apart from the platform's id "1")
        RefreshListView news = open(0), notices = view(pager.getChildAt(1), "zz_lv_zixun");
        waitFor(() -> rows(news).getCount() == 20 && rows(notices).getCount() == 2);
        View row = rows(news).getView(0, null, news);
        assertEquals("【活动】 游戏资讯第22期", text(row, "zz_tv_title"));
        assertEquals("2026-12-28", text(row, "zz_tv_time"));
        assertEquals("【活动】 游戏资讯第22期", firstRow(news));
        assertTrue(news.isDoMoreWhenBottom());

        pages().onLoad(news, false); // page 2 holds the last two: a short page ends load-more
        waitFor(() -> rows(news).getCount() == 22);
        assertFalse(news.isDoMoreWhenBottom());
        pages().onLoad(news, false);
        idle();
        assertEquals("到底了！", ShadowToast.getTextOfLatestToast());
        assertEquals(22, rows(news).getCount());
        pages().onLoad(news, true); // pull-to-refresh reloads page 1
        assertEquals(news.getCount(), news.getAdapter().getCount()); // the shown rows stay, as the list counted them, until the answer
        waitFor(() -> rows(news).getCount() == 20 && news.isDoMoreWhenBottom());
        assertEquals("【活动】 游戏资讯第22期", firstRow(news));
        assertEquals("【公告】 平台维护公告", firstRow(notices));

        news.performItemClick(row, 1, 1); // row 0 is the refresh header
        idle();
        WebViewFragment web = (WebViewFragment) page();
        assertEquals("游戏资讯第22期", web.getArguments().getString("title"));
        assertTrue(web.getArguments().getString("url").endsWith("/api/page/notice?id=0"));
    }

    @Test
    public void aGameWithoutNewsShowsTheEmptyText() throws Exception {
        signIn("player01", "123456");
        AppConfig.gameId = "404";
        RefreshListView news = open(0);
        waitFor(() -> view(pager.getChildAt(0), "zz_tv_null").getVisibility() == View.VISIBLE);
        assertEquals(0, rows(news).getCount());
        assertEquals(View.GONE, view(pager.getChildAt(1), "zz_tv_null").getVisibility());
    }
}
