/*
 * Exercises the community feed under Robolectric. Each test signs in, opens a CommunityFragment
 * and waits until the pager adapter exists and its second list holds ten posts. Tests reach the
 * pager's private list and adapter fields by reflection and build rows by calling an adapter's
 * getView into a throwaway FrameLayout. They click views in those rows, answer the dialogs that
 * open, and poll with waitFor until the server's reply changes the shared Community objects. The
 * pager field is reassigned only by waitFeed, so waitFeed must run again after any step that may
 * rebuild the feed, as the detail and publish steps do.
 */
package com.ixvilia.community;

import static com.ixvilia.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixvilia.bean.community.Community;
import com.ixvilia.widget.AppConfig;
import com.ixvilia.widget.RefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


/** Community as player01 (user 10001, 星河) on the stand-in's seed posts. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {
    /**
     * Set by waitFeed on each poll; null until the community ViewPager has been found with an
     * adapter.
     */
    private CommunityPagerAdapter pager;

    @Before
    public void setUp() throws Exception {
        // Signing in comes first so the feed requests made when the fragment opens carry the
        // account, and waitFeed gates every test on the first page having loaded.
        signIn("player01", "123456");
        open(new CommunityFragment());
        waitFeed();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the pictures as a device does
    public void feedLikeCommentImagesDetailAndPublish() throws Exception {
        // Counts come from the seeded server data; the three tab adapters are read by their
        // private field names.
        assertEquals(10, adapter("firstAdapter").getCount()); // this game's posts
        assertEquals(3, adapter("thirdAdapter").getCount()); // good posts
        CommunityListAdapter all = adapter("secondAdapter");
        Community post = (Community) all.getItem(0);
        // The first like puts the signed-in user at the front of praise_user, taking it from two
        // to three; the second click takes it back to two. The test waits on the size because the
        // list only changes after the server answers.
        row(all, 0, "zz_img_dianzan").performClick();
        waitFor(() -> post.getPraise_user().size() == 3);
        assertEquals("10001", post.getPraise_user().get(0).getUser_id());
        row(all, 0, "zz_img_dianzan").performClick();
        waitFor(() -> post.getPraise_user().size() == 2);
        // confirm types the text into the dialog's input and presses confirm; the reply list grows
        // from twelve to thirteen, with the new reply at index 12 under the account's nickname.
        row(all, 0, "zz_img_pinglun").performClick();
        confirm("加油");
        waitFor(() -> post.getReply().size() == 13);
        assertEquals("星河", post.getReply().get(12).getReply_user_nick_name());

        ((AdapterView<?>) row(all, 3, "zz_gv_community_img")).performItemClick(null, 1, 1);
        // Clicking the second picture of post 3's grid opens a browser dialog whose ViewPager
        // starts on the clicked position, 1.
        assertEquals(1, ((ViewPager) ShadowDialog.getLatestDialog().findViewById(id("zz_vp_browser"))).getCurrentItem());

        // A lone picture is sized from its own dimensions: width is six tenths of the screen and
        // height keeps the 4:3 ratio, so on a 720 wide screen it is 432 by 324, with a tolerance
        // of 2 for integer rounding.
        ImageGridAdapter single = new ImageGridAdapter(activity, ((Community) all.getItem(1)).getImgs()); // one image, 800x600
        ImageView one = single.getView(0, null, new FrameLayout(activity)).findViewById(id("zz_img_community"));
        // The wait checks the view from the first getView call, so the repeated call for the same
        // position must not leave that first ImageView without its size or bitmap.
        single.getView(0, null, new FrameLayout(activity)); // the grid asks again (measure, layout) before the picture is in
        waitFor(() -> one.getLayoutParams().width == AppConfig.screenWidth * 6 / 10 && one.getDrawable() instanceof BitmapDrawable);
        assertEquals(one.getLayoutParams().width * 3 / 4, one.getLayoutParams().height, 2);
        // In a three-image grid the last cell, position 2, must also end up with a decoded bitmap.
        ImageView cell = new ImageGridAdapter(activity, ((Community) all.getItem(3)).getImgs()) // three images
                .getView(2, null, new FrameLayout(activity)).findViewById(id("zz_img_community"));
        waitFor(() -> cell.getDrawable() instanceof BitmapDrawable);

        // The show-more link opens the detail page; its first row holds the reply list with all
        // thirteen replies, where the feed row only shows the last ten.
        row(all, 0, "zz_tv_show_more").performClick();
        waitFor(() -> activity.findViewById(id("zz_lv_community_detail")) != null);
        ListView detail = activity.findViewById(id("zz_lv_community_detail"));
        ListView replies = detail.getAdapter().getView(0, null, detail).findViewById(id("zz_lv_pinglun"));
        assertEquals(13, replies.getAdapter().getCount());
        // Popping back recreates the feed view, so waitFeed runs again to pick up the new pager
        // before the publish step.
        activity.getFragmentManager().popBackStackImmediate();
        waitFeed();

        activity.findViewById(id("zz_img_community_publish")).performClick();
        waitFor(() -> activity.findViewById(id("zz_et_publish_content")) != null);
        ((EditText) activity.findViewById(id("zz_et_publish_content"))).setText("新帖");
        // Two picked files are handed to the shown PublishFragment through onActivityResult with
        // request code 103, the way the picker returns them.
        for (int i = 0; i < 2; i++) {
            PublishFragment.instance.onActivityResult(103, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(i + ".png"))));
        }
        // The switch button sends the post; the content field disappearing marks the return to the
        // feed, where the new post must come first with both images.
        activity.findViewById(id("zz_tv_switch")).performClick();
        waitFor(() -> activity.findViewById(id("zz_et_publish_content")) == null);
        waitFeed();
        Community mine = (Community) adapter("secondAdapter").getItem(0);
        assertEquals("新帖", mine.getContent());
        assertEquals(2, mine.getImgs().size());
    }

    @Test
    public void shortPageTurnsLoadMoreOff() throws Exception {
        // Load-more starts enabled; fetching the next page of the second tab brings only three
        // posts (10 to 13), fewer than the first page's ten, after which loading at the bottom is
        // off.
        RefreshListView list = ReflectionHelpers.getField(pager, "secondList");
        assertTrue(list.isDoMoreWhenBottom());
        pager.setCurrentTab(1);
        pager.onLoad(list, false);
        waitFor(() -> adapter("secondAdapter").getCount() == 13);
        assertFalse(list.isDoMoreWhenBottom());
    }

    @Test
    public void everyTabShowsItsNewestPostFirstAfterARefresh() throws Exception {
        ViewPager tabs = activity.findViewById(id("zz_vp_community"));
        String[] lists = {"firstList", "secondList", "thirdList"}, adapters = {"firstAdapter", "secondAdapter", "thirdAdapter"};
        for (int i = 0; i < 3; i++) {
            tabs.setCurrentItem(i, false);
            // A layout pass is needed so the list creates child views for the tab just selected.
            layout(720, 1280);
            RefreshListView list = ReflectionHelpers.getField(pager, lists[i]);
            CommunityListAdapter rows = adapter(adapters[i]);
            Community newest = (Community) rows.getItem(0);
            pager.onLoad(list, true);
            // The check is by identity because a refresh builds new Community objects; the newest
            // post's content must still be the one shown first.
            waitFor(() -> rows.getCount() > 0 && rows.getItem(0) != newest);
            layout(720, 1280); // the list's first row under its refresh header, which takes no height at rest
            // Child 0 is the refresh header at rest with zero height, so child 1 is the first post
            // row.
            assertEquals(0, list.getChildAt(0).getHeight());
            assertEquals(newest.getContent(), text(list.getChildAt(1), "zz_tv_community_content"));
        }
    }

    @Test
    public void replyRowsActOnTheirOwnReplyAndOnlyOwnIsDeleted() throws Exception {
        CommunityListAdapter all = adapter("secondAdapter");
        Community post = (Community) all.getItem(0);
        ListView rows = row(all, 0, "zz_lv_pinglun");
        // The row shows the last ten of twelve replies, so its index 0 is the third reply and
        // index 1 is the fourth, post.getReply().get(3).
        assertEquals(10, rows.getAdapter().getCount()); // the last ten of twelve
        // Tapping a reply opens the input dialog with the reply author's nickname as the hint.
        rows.performItemClick(null, 0, 0);
        assertEquals("青木", ((EditText) ShadowDialog.getLatestDialog().findViewById(id("zz_et_dialog_input"))).getHint().toString());
        Dialog before = ShadowDialog.getLatestDialog();
        AdapterView.OnItemLongClickListener longPress = rows.getOnItemLongClickListener();
        longPress.onItemLongClick(rows, null, 0, 0); // 青木's reply
        row(all, 0, "zz_img_head").performLongClick(); // 路人甲's post
        // Long-pressing someone else's reply or post opens no dialog, so the latest dialog is
        // still the earlier one.
        assertSame(before, ShadowDialog.getLatestDialog());
        String own = post.getReply().get(3).getId();
        // Long-pressing the account's own reply opens a confirm dialog; confirming deletes it,
        // twelve to eleven, and the loop checks that its id is gone.
        longPress.onItemLongClick(rows, null, 1, 1); // player01's reply, 4th of twelve
        confirm(null);
        waitFor(() -> post.getReply().size() == 11);
        for (int i = 0; i < 11; i++) assertNotEquals(own, post.getReply().get(i).getId());
        assertEquals("10001", ((Community) all.getItem(1)).getUser_id());
        // The second post belongs to the signed-in user, so long-pressing its avatar and
        // confirming deletes the whole post, ten rows to nine.
        row(all, 1, "zz_img_head").performLongClick();
        confirm(null);
        waitFor(() -> all.getCount() == 9);
    }

    @Test
    public void aFailedPullToRefreshEndsAndKeepsTheRowsShown() throws Exception {
        ((ViewPager) activity.findViewById(id("zz_vp_community"))).setCurrentItem(1, false);
        // Layout gives the list its children; child 0 is the refresh header, whose first child is
        // the status text.
        layout(720, 1280);
        RefreshListView list = ReflectionHelpers.getField(pager, "secondList");
        TextView header = (TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
        int[] at = new int[2], top = new int[2];
        // Touch points are made relative to the list: text position in window minus list position,
        // plus 5 inside. With the text at (40, 300) and the list at (0, 100), DOWN lands at (45,
        // 205) and MOVE and UP at (45, 605).
        view(list.getChildAt(1), "zz_tv_community_content").getLocationInWindow(at); // pulled down by the first post's text
        list.getLocationInWindow(top);
        // Stopping the server makes the refresh request fail.
        server.stop(); // the network is gone
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], at[0] - top[0] + 5, at[1] - top[1] + 5 + e[1], 0));
        }
        // Right after the release the header shows the refreshing text, and the rows the list
        // counted are still in the adapter.
        assertEquals("正在刷新...", header.getText().toString());
        assertEquals(list.getCount(), list.getAdapter().getCount()); // what the list last counted is still there
        // When the failure toast appears the header is back to its pull text and the ten posts
        // remain.
        waitFor(() -> "网络连接失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("下拉刷新", header.getText().toString());
        assertEquals(10, adapter("secondAdapter").getCount());
    }

    @Test
    public void levelBadgesShowOneToTenOnly() {
        ImageView badge = new ImageView(activity);
        CommunityActions.showGradeLevel(activity, 0, badge);
        assertEquals(View.GONE, badge.getVisibility());
        CommunityActions.showDevoteLevel(activity, 10, badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    /**
     * The ViewPager is looked up on each poll because it may not exist yet; the wait ends only
     * when the pager is set and the second tab holds ten posts.
     */
    private void waitFeed() throws Exception {
        waitFor(() -> {
            ViewPager vp = activity.findViewById(id("zz_vp_community"));
            pager = vp == null ? null : (CommunityPagerAdapter) vp.getAdapter();
            return pager != null && adapter("secondAdapter").getCount() == 10;
        });
    }

    private CommunityListAdapter adapter(String name) {
        return ReflectionHelpers.getField(pager, name);
    }

    /**
     * A null convertView and a new parent give fresh views on each call, so clicks act through the
     * shared Community objects rather than any earlier row.
     */
    private <V extends View> V row(CommunityListAdapter adapter, int i, String view) {
        return view(adapter.getView(i, null, new FrameLayout(activity)), view);
    }

    /**
     * Always acts on the most recent dialog; a null text skips typing, as for delete
     * confirmations.
     */
    private void confirm(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        if (text != null) type(d, "zz_et_dialog_input", text);
        view(d, "zz_btn_dialog_confirm").performClick();
    }
}
