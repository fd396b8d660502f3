/*
 * Shows a three-tab community screen: a title, three tab labels over a paged view, a sliding
 * cursor image under the selected tab and a publish button. initViews looks every widget up by
 * resource name through ResUtil. initData places the cursor under the first tab and sets the first
 * tab's text to the user's nick. bindListeners wires tab clicks and page changes, and onReady
 * attaches the pager adapter. Tab clicks only move the pager; the cursor slide and tab styling
 * follow from onPageSelected, the only place currentIndex changes.
 */
package com.ixvilia.community;

import android.graphics.Matrix;
import android.graphics.Typeface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixvilia.BaseFragment;
import com.ixvilia.login.ResUtil;
import com.ixvilia.widget.AppConfig;
import com.ixvilia.widget.ClickListener;
import com.ixvilia.widget.HackyViewPager;
import com.ixvilia.widget.NickHelper;
import com.ixvilia.widget.StringUtil;

public class CommunityFragment extends BaseFragment {

    private TextView tabGame;
    private TextView tabAll;
    private TextView tabEssence;
    private ImageView cursor;
    /**
     * Left margin in pixels that centres the cursor inside one tab's third of the screen; set in
     * initData and reused for the page step.
     */
    private int offset = 0;
    private int cursorWidth;
    private int currentIndex = 0;
    private HackyViewPager viewPager;
    /**
     * Tab count: it divides the screen width for cursor placement and is also the pager's
     * offscreen page limit.
     */
    private int pageLimit = 3;
    private CommunityPagerAdapter pagerAdapter;
    private ImageView publishButton;

    @Override
    protected void initViews(View root) {
        tabGame = (TextView) root
                .findViewById(ResUtil.getResId("zz_tv_community_game", "id", getActivity()));
        tabAll = (TextView) root.findViewById(ResUtil.getResId(
                "zz_tv_community_all", "id", getActivity()));
        tabEssence = (TextView) root
                .findViewById(ResUtil.getResId("zz_tv_community_essence", "id", getActivity()));
        cursor = (ImageView) root.findViewById(ResUtil.getResId(
                "zz_cursor", "id", getActivity()));
        viewPager = (HackyViewPager) root.findViewById(ResUtil
                .getResId("zz_vp_community", "id", getActivity()));
        publishButton = (ImageView) root.findViewById(ResUtil.getResId(
                "zz_img_community_publish", "id", getActivity()));
    }

    @Override
    protected void initData() {
        setTitle(StringUtil.getString(getActivity(), "zz_community"));
        // 图片平移动画
        int screenW = AppConfig.screenWidth;
        cursorWidth = StringUtil.dpToPx(getActivity(), 40.0F);
        // Each tab gets a third of the screen width, and half of what the cursor leaves over is
        // the left margin. Example: 1080 px wide with a 120 px cursor gives 360 - 120 = 240, so
        // offset is 120.
        int limitW = (screenW / pageLimit - cursorWidth);
        offset = limitW / 2;
        Matrix matrix = new Matrix();
        // The image matrix shifts the cursor's drawing by offset, placing it under the first tab
        // before any animation runs.
        matrix.postTranslate(offset, 0);
        cursor.setImageMatrix(matrix);

        // Makes the next list request from CommunityListAdapter.loadCommunities show its loading
        // indicator; that request's success clears the flag again.
        AppConfig.showLoading = true;

        tabGame.setText(NickHelper.getNick(getActivity()));
    }

    @Override
    protected void bindListeners() {
        // The back control is hidden in landscape and shown otherwise.
        if (AppConfig.landscape) {
            getBackView().setVisibility(View.GONE);
        } else {
            getBackView().setVisibility(View.VISIBLE);
        }
        // Indexes 0 to 2 match the pager pages; a click only changes the page, and the styling
        // follows from onPageSelected.
        tabGame.setOnClickListener(new TabClickListener(0));
        tabAll.setOnClickListener(new TabClickListener(1));
        tabEssence.setOnClickListener(new TabClickListener(2));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Computed once, when this listener is built, so offset and cursorWidth must already
            // be set or the step is 0; it equals one tab's width. With the numbers above, 120 * 2
            // + 120 = 360, so page 2 sits 720 px right of page 0.
            int widthStep = offset * 2 + cursorWidth;

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                    int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Animation anim = null;
                // The start point uses currentIndex before it is updated, so the cursor slides
                // from the old tab to the new one; assigning currentIndex first would make it
                // start at the destination.
                anim = new TranslateAnimation(widthStep * currentIndex, widthStep * position, 0, 0);
                currentIndex = position;
                // Without fill-after the cursor would snap back to its matrix position when the
                // 300 ms slide ends.
                anim.setFillAfter(true);
                anim.setDuration(300);
                cursor.startAnimation(anim);

                highlightTabs(position);
            }
        });
        publishButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                startFragment(new PublishFragment());
            }
        });
    }

    @Override
    protected void onReady() {
        pagerAdapter = new CommunityPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // With three tabs and a limit of three, pages stay alive off screen instead of being
        // rebuilt on each switch.
        viewPager.setOffscreenPageLimit(pageLimit);
        // Styles the tab for currentIndex, which is 0 on first show.
        highlightTabs(currentIndex);
    }

    @Override
    protected int getLayoutId() {
        return ResUtil.getResId("zz_community_fragment", "layout", getActivity());
    }

    private class TabClickListener implements View.OnClickListener {

        private int index = 0;

        public TabClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * Needs pagerAdapter, so it can only run after onReady has set it. All tabs are reset to
     * plain first, then only the tab at index is darkened and bolded. An index outside 0 to 2
     * leaves all three plain.
     */
    private void highlightTabs(int index) {
        pagerAdapter.setCurrentTab(currentIndex);
        tabGame.setTextColor(this.getResources().getColor(
                ResUtil.getResId("zz_toumin3", "color", getActivity())));
        tabAll.setTextColor(this.getResources().getColor(
                ResUtil.getResId("zz_toumin3", "color", getActivity())));
        tabEssence.setTextColor(this.getResources().getColor(
                ResUtil.getResId("zz_toumin3", "color", getActivity())));
        tabGame.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tabAll.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        tabEssence.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        if (index == 0) {
            tabGame.setTextColor(this.getResources().getColor(
                    ResUtil.getResId("zz_black", "color", getActivity())));
            tabGame.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else if (index == 1) {
            tabAll.setTextColor(this.getResources().getColor(
                    ResUtil.getResId("zz_black", "color", getActivity())));
            tabAll.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else if (index == 2) {
            tabEssence.setTextColor(this.getResources().getColor(
                    ResUtil.getResId("zz_black", "color", getActivity())));
            tabEssence.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resets the flag so the first load after returning shows the loading indicator again.
        AppConfig.showLoading = true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
