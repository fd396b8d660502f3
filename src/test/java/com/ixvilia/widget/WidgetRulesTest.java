/*
 * Robolectric tests that need no server or sign-in. Each test builds its own bare Activity or
 * calls StringUtil's static methods, so the tests share no state. The list test drives
 * RefreshListView by hand: it calls measure, layout, touch events and scroll-state callbacks
 * directly, because the list is never attached to a window.
 */
package com.ixvilia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// Rules the pages rest on: the double-tap drop, the paging list, phone checks and masking
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    @Test
    public void clickListenerDropsSecondTapThatComesTooFast() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An array, so the anonymous listener can change the count.
        final int[] clicks = new int[1];
        View button = new View(activity);
        button.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                clicks[0]++;
            }
        });
        // Both clicks run at the same clock time, so the second one is dropped. After the looper
        // clock moves forward 1 s, a third click counts again, so the drop window ends within a
        // second.
        button.performClick();
        button.performClick();
        assertEquals(1, clicks[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        button.performClick();
        assertEquals(2, clicks[0]);
    }

    @Test
    public void refreshListPullsToRefreshAndLoadsMoreAtBottom() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RefreshListView list = new RefreshListView(activity, null);
        final List<String> calls = new ArrayList<>();
        RefreshListView.LoadListener listener = new RefreshListView.LoadListener() {
            @Override
            public boolean onLoad(RefreshListView listView, boolean refresh) {
                calls.add(refresh ? "refresh" : "more");
                return false;
            }
        };
        // One listener serves both roles. The refresh flag tells the two apart in the calls list.
        list.setOnRefreshListener(listener);
        list.setOnMoreListener(listener);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        // The list is measured and laid out by hand at 480x2000 because it has no window. Both
        // rows fit in that height, so the list is already at its bottom for the load-more steps.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // the header row comes first: data row 0 is list position 1
        assertEquals("a", list.getItemAtPosition(1));

        long t = SystemClock.uptimeMillis();
        // DOWN at y=10 then MOVE to y=600 is a 590-px downward pull. Both events share the down
        // time t.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 600, 0));
        // A second layout pass is needed before getChildAt(0) reports the header's new height.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000); // the pulled header grows and asks to be let go
        assertTrue(list.getChildAt(0).getHeight() > 0);
        assertEquals("松开刷新", ((TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0)).getText().toString());
        // Releasing the pull fires the refresh callback once. onRefreshComplete then ends that
        // refresh before the load-more steps begin.
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 600, 0));
        assertEquals(Arrays.asList("refresh"), calls);
        list.onRefreshComplete();

        // at the bottom: load-more once, not again until the page is complete
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(Arrays.asList("refresh", "more"), calls);
        list.onMoreComplete();
        // Even with doMoreWhenBottom set to false, the idle scroll state at the bottom still calls
        // the more listener, as the third entry shows.
        list.setDoMoreWhenBottom(false);
        assertFalse(list.isDoMoreWhenBottom());
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(Arrays.asList("refresh", "more", "more"), calls);
    }

    @Test
    public void phoneNumbersAreCheckedAndMasked() {
        // Eleven digits starting with 1 pass. Ten digits fail, a leading 2 fails, and null gives
        // false instead of throwing.
        assertTrue(StringUtil.isPhoneNumber("13800138000"));
        assertFalse(StringUtil.isPhoneNumber("1380013800"));
        assertFalse(StringUtil.isPhoneNumber("23800138000"));
        assertFalse(StringUtil.isPhoneNumber(null));
        // Masking keeps the first three and last four digits, so 13800138000 becomes 138****8000.
        // Null gives an empty string.
        assertEquals("138****8000", StringUtil.maskPhone("13800138000"));
        assertEquals("", StringUtil.maskPhone(null));
    }

    @Test
    public void appLaunchLinksCarryTheirPackage() {
        String link = "ttfj://launch?from=web&packageName=com.example.game";
        // A launch link needs both a non-web scheme and a packageName parameter. The https link
        // fails even though it carries packageName, and the ttfj link fails without one.
        assertTrue(StringUtil.isAppLaunchUrl(link));
        assertEquals("com.example.game", StringUtil.getUrlParam(link, "packageName"));
        assertFalse(StringUtil.isAppLaunchUrl("https://example.com/?packageName=com.example.game"));
        assertFalse(StringUtil.isAppLaunchUrl("ttfj://launch?from=web"));
    }
}
