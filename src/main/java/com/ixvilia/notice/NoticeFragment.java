/*
 * Hosts a two-page ViewPager of notice lists, game news and platform notices, under two tab labels
 * with a sliding underline cursor. Tapping a tab moves the pager. Each page change slides the
 * cursor from the old tab slot to the new one and restyles the tabs. selectTab also tells the
 * pager adapter which tab is current, so its refresh and load-more act on that page. Tapping a
 * notice opens its URL in a WebViewFragment. initData must set tabWidth and cursorOffset before
 * bindListeners builds the page listener, which copies them into its own step size.
 */
package com.ixvilia.notice;

import android.app.Fragment;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixvilia.BaseFragment;
import com.ixvilia.login.ResUtil;
import com.ixvilia.web.fragment.WebViewFragment;
import com.ixvilia.widget.AppConfig;
import com.ixvilia.widget.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class NoticeFragment extends BaseFragment {
    private ViewPager viewPager;
    private TextView gameTab, noticeTab;
    private ImageView cursor;
    /**
     * Cursor width in pixels, converted from 40dp.
     */
    private int tabWidth;
    /**
     * Left margin that centres the cursor within the first tab's slot.
     */
    private int cursorOffset = 0;
    /**
     * Index of the selected page; onPageSelected reads it as the animation's start before
     * overwriting it.
     */
    private int currentIndex = 0;
    /**
     * Divides the screen width into equal tab slots and matches the two titles added in onReady.
     */
    private int pageCount = 2;
    private NoticePagerAdapter pagerAdapter;
    private List<String> titles;


    //点击事件
    private class TabClickListener implements View.OnClickListener {
        /**
         * Page this tab label selects; the pager's page listener then moves the cursor and
         * restyles the tabs.
         */
        private int index = 0;

        public TabClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            viewPager.setCurrentItem(index);
        }
    }

    @Override
    protected void initViews(View view) {
        viewPager = view.findViewById(ResUtil.getResId("zz_viewpager", "id", getActivity()));
        gameTab = (TextView) view.findViewById(ResUtil.getResId("zz_text1", "id", getActivity()));
        noticeTab = (TextView) view.findViewById(ResUtil.getResId("zz_text2", "id", getActivity()));
        cursor = (ImageView) view.findViewById(ResUtil.getResId("zz_cursor", "id", getActivity()));


    }

    @Override
    protected void initData() {
        int widthPx = AppConfig.screenWidth;
        tabWidth = StringUtil.dpToPx(getActivity(), 40);
        // Centres the cursor in one slot: for example, with a 1080px screen and a 120px cursor,
        // each slot is 540px wide and the offset is (540 - 120) / 2 = 210.
        cursorOffset = (widthPx / pageCount - tabWidth) / 2;
        Matrix matrix = new Matrix();
        // The cursor is placed through its image matrix, so later animations translate from this
        // starting point.
        matrix.postTranslate(cursorOffset, 0);
        cursor.setImageMatrix(matrix);


        if (AppConfig.landscape) {
            setTitleVisible(false);
        } else {
            setTitleVisible(true);
            String title = StringUtil.getString(getActivity(), "zz_zixun");
            setTitle(title);
        }
    }

    @Override
    protected void bindListeners() {

        gameTab.setOnClickListener(new TabClickListener(0));
        noticeTab.setOnClickListener(new TabClickListener(1));

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Distance between the same point of adjacent slots, which equals the slot width: with
            // the numbers above, 210 * 2 + 120 = 540. It is computed once, when this listener is
            // created.
            int offset = cursorOffset * 2 + tabWidth;

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //点击下划线动画
                Animation animation = new TranslateAnimation(offset * currentIndex, offset * position, 0, 0);
                // Updated before selectTab, which reads currentIndex to tell the adapter the new
                // tab.
                currentIndex = position;
                animation.setFillAfter(true);
                animation.setDuration(300);
                cursor.startAnimation(animation);
                selectTab(position);
            }
        });
    }

    @Override
    protected void onReady() {
        titles = new ArrayList<String>();
        titles.add("游戏资讯");
        titles.add("平台公告");
        // The adapter's constructor already starts loading the first pages.
        pagerAdapter = new NoticePagerAdapter(getActivity(), titles);
        viewPager.setAdapter(pagerAdapter);
        // Styles the initial tab and tells the adapter which tab is current before any page change
        // has happened.
        selectTab(currentIndex);
        pagerAdapter.setOnNoticeClickListener(new NoticePagerAdapter.OnNoticeClickListener() {
            @Override
            public void onNoticeClick(String title, String url) {
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putString("title", title);
                Fragment fragment = new WebViewFragment();
                fragment.setArguments(bundle);
                startFragment(fragment);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return ResUtil.getResId("zz_notice_fragment", "layout", getActivity());
    }

    //选中效果
    private void selectTab(int i) {
        // Passes currentIndex rather than i; both callers keep the two equal.
        pagerAdapter.setCurrentTab(currentIndex);
        // Page 0 makes the game tab bold and black and dims the notice tab; any other index does
        // the reverse.
        if (i == 0) {
            noticeTab.setTextColor(getResources().getColor(ResUtil.getResId("zz_toumin3", "color", getActivity())));
            noticeTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            gameTab.setTextColor(getResources().getColor(ResUtil.getResId("zz_black", "color", getActivity())));
            gameTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            gameTab.setTextColor(getResources().getColor(ResUtil.getResId("zz_toumin3", "color", getActivity())));
            gameTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            noticeTab.setTextColor(getResources().getColor(ResUtil.getResId("zz_black", "color", getActivity())));
            noticeTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }
}
