/*
 * Builds the two pager pages, game news and platform notices, each a refreshable RefreshListView
 * over its own NoticeInfo list, and loads them page by page from the notice-list URL. Both pages
 * use the same layout and view ids; position 0 is the game page and any other position is the
 * notice page. The constructor asks for game page 1, and once that answer arrives it chains a
 * request for the notice page, so both lists start filling without user action. After that,
 * pull-to-refresh and load-more come through onLoad. onLoad acts on whichever tab setCurrentTab
 * last named, adjusts that tab's page counter and calls loadData, and requestNotices then merges
 * the answer and ends the list's indicator.
 */
package com.ixvilia.notice;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.ixvilia.SdkManager;
import com.ixvilia.bean.NoticeInfo;
import com.ixvilia.http.HttpUtil;
import com.ixvilia.http.JsonParser;
import com.ixvilia.login.ResUtil;
import com.ixvilia.widget.AppConfig;
import com.ixvilia.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class NoticePagerAdapter extends PagerAdapter implements RefreshListView.LoadListener {
    /**
     * Page numbers start at 1. Page 1's answer replaces the list, so loading it acts as a refresh.
     */
    private int gamePage = 1;
    /**
     * Rows asked for per request; an answer with fewer rows marks the last page.
     */
    private int gamePageSize = 20;
    private int noticePage = 1;
    private int noticePageSize = 20;
    /**
     * Set only in instantiateItem, yet onLoad and the request callbacks use them, so they stay
     * null until their page has been created.
     */
    private RefreshListView gameList, noticeList;
    private NoticeListAdapter gameAdapter, noticeAdapter;
    private List<NoticeInfo> gameNews, notices;
    private List<String> titles;
    private Activity activity;
    private TextView gameEmptyView, noticeEmptyView;
    /**
     * Chooses the tab that onLoad and loadData act on; the fragment updates it through
     * setCurrentTab.
     */
    private int currentTab = 0;
    private OnNoticeClickListener listener;

    //加载数据
    public NoticePagerAdapter(Activity activity, List<String> titles) {
        this.activity = activity;
        this.titles = titles;
        gameNews = new ArrayList<NoticeInfo>();
        notices = new ArrayList<NoticeInfo>();
        // Starts the chained game-then-notice load.
        loadData(true);
    }

    public void setCurrentTab(int position) {
        currentTab = position;
    }

    public interface OnNoticeClickListener {
        void onNoticeClick(String title, String url);
    }

    public void setOnNoticeClickListener(OnNoticeClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Inflated without a parent and added to the container below, so this same view object
        // serves as the page key that isViewFromObject checks.
        View rootView = LayoutInflater.from(activity).inflate(ResUtil.getResId("zz_notice_fragment_list", "layout", activity), null);

        try {
            if (position == 0) {
                gameList = rootView.findViewById(ResUtil.getResId("zz_lv_zixun", "id", activity));
                gameEmptyView = rootView.findViewById(ResUtil.getResId("zz_tv_null", "id", activity));
                gameAdapter = new NoticeListAdapter(gameNews, activity);
                gameList.setAdapter(gameAdapter);
                gameList.setDoMoreWhenBottom(true);
                // This adapter handles refresh and load-more for both lists and tells them apart
                // by currentTab, not by the list passed in.
                gameList.setOnRefreshListener(NoticePagerAdapter.this);
                gameList.setOnMoreListener(NoticePagerAdapter.this);

                gameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        // The clicked position is taken as one past the element's index, so
                        // position i opens element i - 1 of gameNews.
                        listener.onNoticeClick(gameNews.get(i - 1).getTitle(), gameNews.get(i - 1).getMobile_sdk_enter_url());
                    }
                });
            } else {
                noticeList = rootView.findViewById(ResUtil.getResId("zz_lv_zixun", "id", activity));
                noticeEmptyView = rootView.findViewById(ResUtil.getResId("zz_tv_null", "id", activity));
                noticeAdapter = new NoticeListAdapter(notices, activity);
                noticeList.setAdapter(noticeAdapter);
                noticeList.setDoMoreWhenBottom(true);
                noticeList.setOnRefreshListener(NoticePagerAdapter.this);
                noticeList.setOnMoreListener(NoticePagerAdapter.this);

                noticeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        listener.onNoticeClick(notices.get(i - 1).getTitle(), notices.get(i - 1).getMobile_sdk_enter_url());
                    }
                });
            }

            container.addView(rootView);
            return rootView;
        } catch (Exception e) {

        }
        // Returned even when setup throws, in which case it was never added to the container.
        return rootView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {

        // Pages are keyed by their root view, matching what instantiateItem returns.
        return view == o;
    }

    @Override
    public int getCount() {
        return titles.size();
    }


    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }


    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }


    @Override
    public boolean onLoad(RefreshListView listView, boolean refresh) {

        // A false refresh means load-more: it moves to the next page only while the list still
        // allows more; otherwise it shows a toast and ends the indicator without a request.
        if (!refresh) {
            if (currentTab == 0) {
                if (gameList.isDoMoreWhenBottom()) {
                    gamePage++;
                } else {
                    SdkManager.getInstance().showToast("到底了！");
                    gameList.onMoreComplete();
                    return false;
                }
            } else {
                if (noticeList.isDoMoreWhenBottom()) {
                    noticePage++;
                } else {
                    SdkManager.getInstance().showToast("到底了！");
                    noticeList.onMoreComplete();
                    return false;
                }
            }
        } else {
            // A refresh resets to page 1, whose answer replaces the list.
            if (currentTab == 0) {
                gamePage = 1;
            } else {
                noticePage = 1;
            }
        }
        loadData(false);
        // Always false; the indicator is ended later by the request callbacks.
        return false;
    }

    //加载数据
    private void loadData(boolean isInit) {
        int p, ps;
        final int tag;
        final boolean doMore;
        // The initial load always targets the game tab and sets doMore so that its success chains
        // the notice tab; later loads follow currentTab and never chain.
        if (isInit) {
            doMore = true;
            tag = 0;
            p = gamePage;
            ps = gamePageSize;

        } else {
            if (currentTab == 0) {
                tag = 0;
                doMore = false;
                p = gamePage;
                ps = gamePageSize;
            } else {
                tag = 1;
                doMore = false;
                p = noticePage;
                ps = noticePageSize;
            }
        }
        requestNotices(p, ps, tag, doMore);
    }

    private void requestNotices(final int p, int ps, final int tag, final boolean doMore) {
        RequestParams params = new RequestParams(AppConfig.noticeListUrl);
        params.addBodyParameter("page", "" + p);
        params.addBodyParameter("per_page", "" + ps);
        // The game tab asks for this game's id; the notice tab always asks for id "1".
        params.addBodyParameter("game_id", tag == 0 ? AppConfig.gameId : "1");
        HttpUtil.request(HttpMethod.GET, activity, params, false, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                int pageSize=0;
                List<NoticeInfo> data = JsonParser.parseList(result, NoticeInfo.class);

                // Page 1 replaces the shown rows only now, so they stay until the answer; later pages append.
                if (tag == 0) {
                    // With 20 per page, a refresh answer of 20 rows replaces the list; the next
                    // load-more asks for page 2 and appends, giving 40 rows.
                    if (p == 1) gameNews.clear();
                    gameNews.addAll(data);
                    // The empty view shows only when the whole list, not just this answer, is
                    // empty.
                    if (gameNews.size() == 0) {
                        gameEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        gameEmptyView.setVisibility(View.GONE);
                    }
                    pageSize=gamePageSize;
                    gameAdapter.setData(gameNews);
                    // Which indicator ends is chosen by the current page counter, not by the page
                    // p this answer is for.
                    if (gamePage == 1) gameList.onRefreshComplete();
                    else gameList.onMoreComplete();
                    // A short answer, e.g. 13 rows when 20 were asked for, turns off load-more, so
                    // the next bottom reach shows the toast; a full answer keeps it on.
                    if (data.size() < pageSize) gameList.setDoMoreWhenBottom(false);
                    else gameList.setDoMoreWhenBottom(true);
                } else {
                    if (p == 1) notices.clear();
                    notices.addAll(data);
                    if (notices.size() == 0) {
                        noticeEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        noticeEmptyView.setVisibility(View.GONE);
                    }
                    pageSize=noticePageSize;
                    noticeAdapter.setData(notices);
                    if (noticePage == 1) noticeList.onRefreshComplete();
                    else noticeList.onMoreComplete();
                    if (data.size() < pageSize) noticeList.setDoMoreWhenBottom(false);
                    else noticeList.setDoMoreWhenBottom(true);
                }
                // True only for the initial load, so the notice tab's first page is fetched after
                // the game tab's answer, never at the same time.
                if (doMore) {
                    requestNotices(noticePage, noticePageSize, 1, false);
                }
            }

            @Override
            public void onFailure(String msg, int status_code) {
                // On failure this ends whichever indicator the current page number implies, and a
                // failed later page steps back so the next load-more asks for it again.
                if (tag == 0) {

                    if (gamePage == 1) gameList.onRefreshComplete();
                    else { gameList.onMoreComplete(); gamePage--; }
                } else {
                    if (noticePage == 1) noticeList.onRefreshComplete();
                    else { noticeList.onMoreComplete(); noticePage--; }
                }
            }
        });
    }
}
