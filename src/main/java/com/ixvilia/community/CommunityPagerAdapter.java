/*
 * Drives a three-page ViewPager of community lists, where each page owns a RefreshListView, its
 * CommunityListAdapter and its own page counter, all sharing a page size of 10. Creating a page
 * registers this object as both the refresh and the load-more listener and starts loading page 1.
 * onLoad adjusts the counter of the tab set through setCurrentTab and reloads that tab, so the
 * host must call setCurrentTab whenever the visible page changes.
 */
package com.ixvilia.community;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.ixvilia.login.ResUtil;
import com.ixvilia.widget.RefreshListView;

public class CommunityPagerAdapter extends PagerAdapter implements RefreshListView.LoadListener {
    private CommunityFragment host;
    /**
     * One adapter, list and page number per tab, for tabs 0, 1 and 2; each adapter and list slot
     * stays null until its page is instantiated.
     */
    private CommunityListAdapter firstAdapter,secondAdapter,thirdAdapter;
    private int currentTab=0;
    private int firstPage=1,pageSize=10,secondPage=1,thirdPage=1;
    private RefreshListView firstList,secondList,thirdList;

    public CommunityPagerAdapter(CommunityFragment host){
        this.host=host;
    }
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated without a root; the page is attached to the container further down instead.
        View view= LayoutInflater.from(host.getActivity()).inflate(ResUtil.getResId("zz_community_list","layout",host.getActivity()),null);
        try {
            if (position==0) {
                firstList = view.findViewById(ResUtil.getResId("zz_lv_community", "id", host.getActivity()));
                firstAdapter = new CommunityListAdapter(host,firstList);
                firstPage=1;
                firstList.setAdapter(firstAdapter);
                firstList.setDoMoreWhenBottom(true);
                firstList.setOnRefreshListener(this);
                firstList.setOnMoreListener(this);
            }else if (position==1) {
                secondList = view.findViewById(ResUtil.getResId("zz_lv_community", "id", host.getActivity()));
                secondAdapter = new CommunityListAdapter(host,secondList);
                secondPage=1;
                secondList.setAdapter(secondAdapter);
                secondList.setDoMoreWhenBottom(true);
                secondList.setOnRefreshListener(this);
                secondList.setOnMoreListener(this);
            }else if (position==2) {
                thirdList = view.findViewById(ResUtil.getResId("zz_lv_community", "id", host.getActivity()));
                thirdAdapter = new CommunityListAdapter(host,thirdList);
                thirdPage=1;
                thirdList.setAdapter(thirdAdapter);
                thirdList.setDoMoreWhenBottom(true);
                thirdList.setOnRefreshListener(this);
                thirdList.setOnMoreListener(this);
            }
            // Each page starts loading as soon as it is created. Its new adapter is empty, so it starts
            // again at page 1 even when the pager rebuilds a tab that had loaded later pages.
            loadTab(position);
            container.addView(view);
        } catch (Exception e) {
        }
        return view;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // instantiateItem returns the page view itself as its key, so a page matches only itself.
        return view==o;
    }

    /**
     * Fetches one tab's current page with the shared page size; positions outside 0 to 2 load
     * nothing.
     */
    private void loadTab(int position){
        if (position==0) {
            firstAdapter.loadCommunities(firstPage, pageSize, position, firstList);
        }else if (position==1) {
            secondAdapter.loadCommunities(secondPage, pageSize, position, secondList);
        }else if (position==2) {
            thirdAdapter.loadCommunities(thirdPage, pageSize, position, thirdList);
        }
    }

    // A refresh restarts the current tab at page 1; otherwise the next page is loaded unless the list has reached its end.
    @Override
    public boolean onLoad(RefreshListView lv, boolean refresh) {
        // The tab is chosen by currentTab, not by lv, so a list that fires while another tab is
        // current moves that other tab's counter.
        if (!refresh) {
            if (currentTab==0){
                // Once a list has stopped loading more at the bottom, the request only ends the
                // list's load-more state and the page number stays put.
                if (!firstList.isDoMoreWhenBottom()){
                    firstList.onMoreComplete();
                    return false;
                }
                // For example, tab 0 on page 1 moves to page 2, and loadTab then fetches page 2.
                firstPage++;
            }else if (currentTab==1){
                if (!secondList.isDoMoreWhenBottom()){
                    secondList.onMoreComplete();
                    return false;
                }
                secondPage++;
            }else if (currentTab==2){
                if (!thirdList.isDoMoreWhenBottom()){
                    thirdList.onMoreComplete();
                    return false;
                }
                thirdPage++;
            }
        }else {
            if (currentTab==0){
                firstPage=1;
            }else if (currentTab==1){
                secondPage=1;
            }else if (currentTab==2){
                thirdPage=1;
            }
        }
        loadTab(currentTab);
        return false;
    }

    /**
     * There is no range check: a value outside 0 to 2 makes onLoad change no counter and load
     * nothing.
     */
    public void setCurrentTab(int currentTab) {
        this.currentTab = currentTab;
    }
}
