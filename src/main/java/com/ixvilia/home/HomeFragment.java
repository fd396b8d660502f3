/*
 * Builds the home menu panel. It looks up its views by resource name, creates the sub-pages once,
 * and wires clicks that open those pages or web pages. onReady shows the user's name, coins,
 * avatar and VIP badge, then starts two loads: the horizontal left menu, and a chain that runs
 * notices, then recommended games, then gifts before the gift list adapter is built. noticeInfos,
 * gameInfos and giftInfos are shared between the loaders, the adapter and the click handlers.
 * slipOffset is shared between the menu scroll listener and setupLeftMenu. The listeners rely on
 * initViews and initData having already filled the fields they use.
 */
package com.ixvilia.home;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.se7en.utils.SystemUtil;
import com.ixvilia.BaseFragment;
import com.ixvilia.account.SetupFragment;
import com.ixvilia.vip.VipFragment;
import com.ixvilia.bean.GameInfo;
import com.ixvilia.bean.LeftDialogInfo;
import com.ixvilia.bean.NoticeInfo;
import com.ixvilia.bean.gift.GiftInfo;
import com.ixvilia.bean.set.SetUpInfo;
import com.ixvilia.community.CommunityFragment;
import com.ixvilia.gift.GiftFragment;
import com.ixvilia.http.HttpUtil;
import com.ixvilia.http.JsonParser;
import com.ixvilia.web.fragment.ContactFragment;
import com.ixvilia.moregame.MoreGameFragment;
import com.ixvilia.notice.NoticeFragment;
import com.ixvilia.playergroup.PlayerGroupFragment;
import com.ixvilia.pay.CoinRechargeFragment;
import com.ixvilia.stats.StatisticsUtil;
import com.ixvilia.svip.SvipFragment;
import com.ixvilia.login.ResUtil;
import com.ixvilia.widget.AppConfig;
import com.ixvilia.widget.ClickListener;
import com.ixvilia.widget.DialogLoader;
import com.ixvilia.widget.ImageLoader;
import com.ixvilia.widget.OnLoadListener;
import com.ixvilia.widget.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class HomeFragment extends BaseFragment {


    private ImageView avatarView, vipGradeView;
    private TextView nameView, coinView, rechargeCoinView;
    private RecyclerView leftMenuList;
    private ListView giftList;
    private View serviceView, settingView, slipFrontView;
    private FrameLayout slipLayout;

    private LeftMenuAdapter leftMenuAdapter;
    private GiftAdapter giftAdapter;

    /**
     * Each sub-page is created once in initData and reused on every click, so a page opened twice
     * is the same instance.
     */
    private CoinRechargeFragment rechargePage;
    private SvipFragment vipPage;
    private CommunityFragment communityPage;
    private VipFragment accountPage;
    private GiftFragment giftPage;
    private NoticeFragment noticePage;
    private MoreGameFragment moreGamePage;
    private PlayerGroupFragment mallPage;
    private ContactFragment helpPage;
    private SetupFragment settingPage;

    public static HomeFragment instance;

    /**
     * Filled by loadNotices and handed to GiftAdapter; the notice click handler indexes it by the
     * adapter position.
     */
    private List<NoticeInfo> noticeInfos = new ArrayList<>();

    /**
     * loadRecommendGames caps this list at two entries on every branch.
     */
    private List<GameInfo> gameInfos = new ArrayList<>();

    /**
     * setupGiftList puts at most the first cached gift in this list.
     */
    private List<GiftInfo> giftInfos = new ArrayList<>();

    /**
     * Running total of horizontal scroll on the left menu, in pixels, used to place the slip bar
     * thumb.
     */
    private float slipOffset = 0;

    @Override
    protected int getLayoutId() {
        // The layout and every view id are resolved from their resource names at runtime through
        // ResUtil, not from generated constants.
        return ResUtil.getResId("zz_layout_pop_menu_shu", "layout", getActivity());
    }

    @Override
    protected void initViews(View view) {
        avatarView = (ImageView) view.findViewById(ResUtil.getResId("zz_img_head", "id", getActivity()));
        vipGradeView = (ImageView) view.findViewById(ResUtil.getResId("zz_img_vip_grade", "id", getActivity()));
        nameView = (TextView) view.findViewById(ResUtil.getResId("zz_tv_name", "id", getActivity()));
        coinView = (TextView) view.findViewById(ResUtil.getResId("zz_tv_coin", "id", getActivity()));
        rechargeCoinView = (TextView) view.findViewById(ResUtil.getResId("zz_tv_recharge_coin", "id", getActivity()));
        leftMenuList = (RecyclerView) view.findViewById(ResUtil.getResId("zz_lv_item1", "id", getActivity()));
        giftList = (ListView) view.findViewById(ResUtil.getResId("zz_lv_item_2", "id", getActivity()));
        serviceView = view.findViewById(ResUtil.getResId("zz_ll_kefu", "id", getActivity()));
        settingView = view.findViewById(ResUtil.getResId("zz_ll_setting", "id", getActivity()));
        slipLayout = (FrameLayout) view.findViewById(ResUtil.getResId("zz_fl_slip", "id", getActivity()));
        slipFrontView = view.findViewById(ResUtil.getResId("zz_slip_front", "id", getActivity()));
    }

    @Override
    protected void initData() {
        // The back control is hidden on this page.
        getBackView().setVisibility(View.GONE);
        // A static reference to the latest instance is kept until it is destroyed, so other code
        // can reach this fragment.
        instance = this;
        // All pages are created here, before any listener can call startFragment with them.
        rechargePage = new CoinRechargeFragment();
        vipPage = new SvipFragment();
        communityPage = new CommunityFragment();
        accountPage = new VipFragment();
        giftPage = new GiftFragment();
        noticePage = new NoticeFragment();
        moreGamePage = new MoreGameFragment();
        mallPage = new PlayerGroupFragment();
        helpPage = new ContactFragment();
        settingPage = new SetupFragment();
    }

    @Override
    protected void bindListeners() {
        rechargeCoinView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // A new Bundle is set on the shared recharge page on each click, so its arguments
                // are always replaced before it starts.
                Bundle bundle = new Bundle();
                bundle.putInt("payment", 3);
                bundle.putString("title", "V币充值");
                rechargePage.setArguments(bundle);
                startFragment(rechargePage);
            }
        });

        serviceView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                startFragment(helpPage);
            }
        });

        settingView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                startFragment(settingPage);
            }
        });

        // Horizontal scrolling of the menu moves slipFrontView along its parent, like a scroll bar
        // thumb.
        leftMenuList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            // The track length is the parent width minus the thumb width. For example, a 200 px
            // track with a 40 px thumb gives 160, and a slipOffset of 227.5 out of a maxOffset of
            // 455 gives progress 0.5 and a translation of 80 px.
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // slipOffset is a field, so dx accumulates across calls and the thumb tracks the
                // total scroll. setupLeftMenu resets it with the menu.
                super.onScrolled(recyclerView, dx, dy);
                //1、获取滚动范围
                int scrollRange = leftMenuList.computeHorizontalScrollRange();
                //2、计算最大偏移量
                DisplayMetrics metrics = new DisplayMetrics();
                // The display metrics are read only to get the screen density for the padding term
                // in maxOffset.
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                // Worked example: a scroll range of 1000 px, dialogWidth of 600 and density 2
                // give 1000 - 600 + 50 + 5 = 455, so the thumb reaches the end of its track once
                // 455 px have been scrolled.
                float maxOffset = scrollRange - AppConfig.dialogWidth + 25 * metrics.density + 5;
                //3、累加偏移量
                slipOffset += dx;
                //4、算出百分比进度
                float progress = slipOffset / maxOffset;
                //5、算出滑块最大偏移量
                int sliderMaxOffset = ((ViewGroup) slipFrontView.getParent()).getWidth() - slipFrontView.getWidth();
                //6、算出要平移到的量
                float translationX = sliderMaxOffset * progress;
                //7、执行平移
                slipFrontView.setTranslationX(translationX);
            }
        });
    }

    @Override
    protected void onReady() {
        try {
            // If setup info is already present it is shown at once; otherwise it is loaded first
            // and shown in the callback. An empty face value falls back to a fixed default image
            // URL on both paths.
            if (SetUpInfo.isExitSetUp()) {
                showUserInfo(StringUtil.isEmpty(SetUpInfo.getInstance().getFace())
                        ? "http://cdn.example/files/other/37e973faddd811eaab1a525400ae7b54.png"
                        : SetUpInfo.getInstance().getFace());
            } else {
                DialogLoader.loadSetUpInfo(getActivity(), new OnLoadListener() {
                    @Override
                    public void onLoaded() {
                        showUserInfo(StringUtil.isEmpty(SetUpInfo.getInstance().getFace())
                                ? "http://cdn.example/files/other/37e973faddd811eaab1a525400ae7b54.png"
                                : SetUpInfo.getInstance().getFace());
                    }
                });
            }

            /**
             *  让左侧菜单和右侧游戏内容加载
             */
            checkLeftMenu();
            // Requesting two notices for the current game starts the chain that ends in building
            // the gift list.
            loadNotices(0, 2);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static reference is dropped with the fragment, so it never keeps a closed one alive.
        if (instance == this) instance = null;
    }


    /**
     * The nick name is shown, or the login name when the nick name is empty. The VIP badge
     * resource name is built from the level, so level 3 looks up "zz_vip3_03" in mipmap.
     */
    public void showUserInfo(String faceUrl) {
        try {
            nameView.setText(StringUtil.isEmpty(SetUpInfo.getInstance().getNick_name()) ? SetUpInfo.getInstance().getLogin_name() : SetUpInfo.getInstance().getNick_name());
            coinView.setText(SetUpInfo.getInstance().getCoin());
            // 头像
            ImageLoader.load(avatarView, faceUrl, true);
            /**
             *   设置VIP
             */
            vipGradeView.setImageResource(ResUtil.getResId("zz_vip" + SetUpInfo.getInstance().getVip_level() + "_03", "mipmap", getActivity()));

        } catch (Exception e) {
            // Any exception while filling the header is printed and the rest of the header is left
            // as it was.
            e.printStackTrace();
        }
    }


    /**
     * game_id 0 sends AppConfig.gameId, and any other value sends "1". For example, if the first
     * call returns one notice, loadNotices(1, 1) asks for one more and appends it. If the first
     * call returns none, the second call asks for two.
     */
    private void loadNotices(final int game_id, final int per_page) {
        RequestParams params = new RequestParams(AppConfig.noticeListUrl);
        params.addBodyParameter("page", "1");
        params.addBodyParameter("per_page", "" + per_page);
        params.addBodyParameter("game_id", game_id == 0 ? AppConfig.gameId : "1");
        HttpUtil.request(HttpMethod.GET, getActivity(), params, false, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                List<NoticeInfo> list = JsonParser.parseList(result, NoticeInfo.class);
                if (game_id == 0) {
                    // Only the first stage clears the list, so a second-stage result is appended
                    // after the first-stage notices.
                    noticeInfos.clear();
                    noticeInfos.addAll(list);
                    if (list.size() < 2) {
                        loadNotices(1, 2 - list.size());
                    }
                } else {
                    noticeInfos.addAll(list);
                }
                // Games load only once two notices are collected. With fewer, or on a failed
                // request, the chain stops here and the gift list is not built.
                if (noticeInfos.size() >= 2)
                    loadRecommendGames();
            }

            @Override
            public void onFailure(String message, int code) {

            }
        });
    }

    /**
     * The response is a JSON object whose "new_games" and "recommend_games" values are each parsed
     * as lists of GameInfo.
     */
    private void loadRecommendGames() {
        RequestParams params = new RequestParams(AppConfig.moreGameListUrl);
        HttpUtil.request(HttpMethod.GET, getActivity(), params, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    gameInfos.clear();
                    JSONObject dataJson = new JSONObject(result);
                    List<GameInfo> newGames = JsonParser.parseList(dataJson.getString("new_games"), GameInfo.class);
                    List<GameInfo> recommendGames = JsonParser.parseList(dataJson.getString("recommend_games"), GameInfo.class);
                    // With two or more new games, only the first two are kept and the recommended
                    // list is ignored.
                    if (newGames.size() >= 2) {
                        gameInfos.add(newGames.get(0));
                        gameInfos.add(newGames.get(1));
                    } else {
                        gameInfos.addAll(newGames);
                        // With exactly one new game, the first recommended game with a different
                        // name is added. For example, new [A] and recommended [A, B, C] skip A and
                        // give [A, B].
                        if (gameInfos.size() != 0) {
                            for (int i = 0; i < recommendGames.size(); i++) {
                                if (newGames.get(0).getName().equals(recommendGames.get(i).getName())) {
                                    continue;
                                } else {
                                    /**
                                     * 补一个与新游戏不同名的推荐游戏
                                     */
                                    gameInfos.add(recommendGames.get(i));
                                    break;
                                }
                            }
                        } else {
                            // With no new games, the first two recommended games (or fewer) are taken.
                            gameInfos.addAll(recommendGames.subList(0, Math.min(2, recommendGames.size())));
                        }
                    }
                    // Gifts are checked only after the game JSON parsed; a JSONException is
                    // printed and the chain stops.
                    checkGiftsAndShow();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message, int code) {

            }
        });
    }

    /**
     * The cached gift list is used when it has entries; otherwise the gifts are loaded and the
     * list is built in the callback.
     */
    private void checkGiftsAndShow() {
        if (GiftInfo.getInstance().size() == 0) {
            DialogLoader.loadGifts(getActivity(), new OnLoadListener() {
                @Override
                public void onLoaded() {
                    setupGiftList();
                }
            });
        } else {
            setupGiftList();
        }
    }

    /**
     * The adapter is rebuilt each time from the three shared lists, so it reflects whatever
     * notices and games were collected.
     */
    private void setupGiftList() {
        try {
            giftInfos.clear();
            if (GiftInfo.getInstance().size() > 0)
                giftInfos.add(GiftInfo.getInstance().get(0));
            giftAdapter = new GiftAdapter(getActivity(), giftInfos, noticeInfos, gameInfos);
            giftList.setAdapter(giftAdapter);
            giftAdapter.setOnItemClickListener(new GiftAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position, int type) {
                    // For type 0 rows, position 0 opens gifts, 1 opens notices and any other
                    // position opens more games, each with a statistics event. Type 1 rows open
                    // the notice at that position.
                    if (type == 0) {
                        if (position == 0) {
                            startFragment(giftPage);
                            StatisticsUtil.recordEvent(getActivity(),"__giftOpen__");
                        } else if (position == 1) {
                            startFragment(noticePage);
                            StatisticsUtil.recordEvent(getActivity(),"__noticeOpen__");
                        } else {
                            startFragment(moreGamePage);
                            StatisticsUtil.recordEvent(getActivity(),"__moreGameOpen__");
                        }
                    } else if (type == 1) {
                        // The notice's web page is opened through the parent fragment, with the
                        // notice title as its title.
                        ResUtil.openWeb(
                                getParentFragment(),
                                noticeInfos.get(position).getMobile_sdk_enter_url(),
                                noticeInfos.get(position).getTitle(),
                                "notice");
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * The menu's last four positions open fixed pages, and every earlier position opens that
     * item's URL as a web page.
     */
    private void setupLeftMenu() {
        try {
            leftMenuAdapter = new LeftMenuAdapter(getActivity(), LeftDialogInfo.getInstance());
            leftMenuList.setAdapter(leftMenuAdapter);
            leftMenuList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            leftMenuList.setHasFixedSize(true);

            leftMenuAdapter.setOnItemClickListener(new LeftMenuAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // With seven items, positions 3, 4, 5 and 6 open the account, community, VIP
                    // and mall pages, and positions 0 to 2 open web pages.
                    if (position == LeftDialogInfo.getInstance().size() - 4) {
                        startFragment(accountPage);
                    } else if (position == LeftDialogInfo.getInstance().size() - 3) {
                        startFragment(communityPage);
                        StatisticsUtil.recordEvent(getActivity(),"__shequOpen__");
                    } else if (position == LeftDialogInfo.getInstance().size() - 2) {
                        startFragment(vipPage);
                    } else if (position == LeftDialogInfo.getInstance().size() - 1) {
                        startFragment(mallPage);
                    } else {
                        // Before the page opens, false is stored under a key made from the shared
                        // prefix and the item id.
                        SystemUtil.setSharedBoolean(AppConfig.sharedKeyPrefix + LeftDialogInfo.getInstance().get(position).getId(), false);
                        String url = LeftDialogInfo.getInstance().get(position).getUrl();
                        // The flag is joined with "&" when the URL already has a query: "a.html"
                        // becomes "a.html?isSDK=true", and "a.html?x=1" becomes
                        // "a.html?x=1&isSDK=true".
                        url = (url + (url.contains("?") ? "&" : "?") + "isSDK=true");
                        ResUtil.openWeb(
                                getParentFragment(),
                                url,
                                AppConfig.menuTitle,
                                "menuTab");
                    }
                }
            });
            // The slip bar's thumb and its scroll total are reset to the start whenever the menu is rebuilt.
            slipFrontView.setTranslationX(0);
            slipOffset = 0;
            // The slip bar appears only when there are more than four items, that is, when there
            // is something beyond the fixed tail entries.
            if (LeftDialogInfo.getInstance().size() > 4) {
                slipLayout.setVisibility(View.VISIBLE);
            } else {
                slipLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    /**
     * The cached menu is used only when it has at least four items and isUseLeft is true.
     * Otherwise the menu is loaded and set up in the callback.
     */
    private void checkLeftMenu() {
        try {
            if (LeftDialogInfo.getInstance().size() >= 4 && LeftDialogInfo.isUseLeft()) {
                setupLeftMenu();
            } else {
                DialogLoader.loadLeftMenu(getActivity(), new OnLoadListener() {
                    @Override
                    public void onLoaded() {
                        setupLeftMenu();
                    }
                });
            }
        } catch (Exception e) {
        }
    }
}
