/*
 * Shows a left-anchored, full-height dialog that covers four fifths of the screen width. It has a
 * user header (avatar, name, VIP badge, coins), four fixed items, a menu list built from
 * LeftDialogInfo, and a container whose child fragment is swapped on each click. onCreateView
 * finds the views and fills the header. It then either calls setupViews at once or waits for
 * DialogLoader to load the menu, and binds the click listeners. selectedIndex is shared between
 * the click handlers, highlightItem and the list adapter: -1 means a fixed item is chosen, any
 * other value is a list position. The last four list positions open fixed fragments, and earlier
 * positions open web pages through openWebPage.
 */
package com.ixvilia.home;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.se7en.utils.SystemUtil;
import com.ixvilia.bean.LeftDialogInfo;
import com.ixvilia.bean.Tips;
import com.ixvilia.bean.set.SetUpInfo;
import com.ixvilia.community.CommunityFragment;
import com.ixvilia.gift.GiftFragment;
import com.ixvilia.moregame.MoreGameFragment;
import com.ixvilia.notice.NoticeFragment;
import com.ixvilia.playergroup.PlayerGroupFragment;
import com.ixvilia.login.ResUtil;
import com.ixvilia.account.SetupFragment;
import com.ixvilia.stats.StatisticsUtil;
import com.ixvilia.svip.SvipFragment;
import com.ixvilia.web.fragment.ContactFragment;
import com.ixvilia.web.fragment.WebViewFragment;
import com.ixvilia.ui.menu.MenuManager;
import com.ixvilia.widget.AppConfig;
import com.ixvilia.widget.DialogLoader;
import com.ixvilia.widget.ImageLoader;
import com.ixvilia.widget.NestedListView;
import com.ixvilia.widget.OnLoadListener;
import com.ixvilia.widget.StringUtil;

public class LeftMenuDialog extends DialogFragment {
    /** The open landscape user centre, so account pages can refresh its header; null when closed. */
    public static LeftMenuDialog instance;
    private ImageView headImage, vipGradeImage;
    private TextView nameText, coinText;
    private View settingItem, consultingItem, kefuItem, backGameButton, giftBagItem;
    private NestedListView menuList;
    /**
     * Begun in onCreateView and committed only by the gift-bag fallback in loadDefaultContent.
     * Every other navigation path begins its own transaction.
     */
    private FragmentTransaction transaction;
    private SetupFragment settingFragment;
    private ContactFragment kefuFragment;
    private GiftFragment giftBagFragment;
    private NoticeFragment noticeFragment;
    private SvipFragment svipFragment;
    private MoreGameFragment moreGameFragment;
    private PlayerGroupFragment playerGroupFragment;
    private CommunityFragment communityFragment;
    WebViewFragment webFragment;
    private PopMenu.MenuAdapter menuAdapter;
    private View settingTip, consultingTip, giftTip;
    /**
     * Resolved from a resource name at runtime, like every view id here. Every replace in this
     * class targets this container.
     */
    private int containerId;
    private RelativeLayout rootLayout;
    /**
     * -1 when a fixed item is chosen (or nothing yet); otherwise the clicked list position.
     * highlightItem paints a fixed item only when this is -1, and the adapter is notified whenever
     * it changes.
     */
    public int selectedIndex = -1;
    /**
     * Created on the thread running onCreateView, so handleMessage runs there too. It ignores the
     * message's what value and only records the width for code that reads AppConfig.dialogWidth.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Sent after the container's first layout pass, so its measured width is set.
            AppConfig.dialogWidth = rootLayout.getMeasuredWidth();
        }
    };
    private View rootView;

    /**
     * Each fixed item sets selectedIndex to -1 before calling highlightItem, because highlightItem
     * reads that value to decide whether to paint the item. Reversing the order would leave a
     * stale list index and no highlight.
     */
    private void bindClickListeners() {
        backGameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LeftMenuDialog.this.dismiss();
            }
        });
        settingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = -1;
                highlightItem(settingItem);
                showFragment(settingFragment);
            }
        });
        giftBagItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = -1;
                highlightItem(giftBagItem);
                showFragment(giftBagFragment);
                // The analytics event is recorded after the fragment replace is committed; the
                // string is a fixed event key.
                StatisticsUtil.recordEvent(getActivity(), "__giftOpen__");
            }
        });
        consultingItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = -1;
                highlightItem(consultingItem);
                showFragment(noticeFragment);
                StatisticsUtil.recordEvent(getActivity(), "__noticeOpen__");
            }
        });
        kefuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = -1;
                highlightItem(kefuItem);
                showFragment(kefuFragment);
            }
        });
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stored before the branch so the highlightItem call at the end sees a list index:
                // it then clears all four fixed backgrounds and paints none of them.
                selectedIndex = position;
                // The last four positions are reserved and compared against the list size at click
                // time. With 7 entries, positions 3, 4, 5 and 6 open the community, svip,
                // more-game and player-group fragments, and positions 0 to 2 fall to the web-page
                // branch.
                if (position == LeftDialogInfo.getInstance().size() - 4) {
                    showFragment(communityFragment);
                    StatisticsUtil.recordEvent(getActivity(), "__shequOpen__");
                } else if (selectedIndex == LeftDialogInfo.getInstance().size() - 3) {
                    showFragment(svipFragment);
                } else if (selectedIndex == LeftDialogInfo.getInstance().size() - 2) {
                    showFragment(moreGameFragment);
                    StatisticsUtil.recordEvent(getActivity(), "__moreGameOpen__");
                } else if (selectedIndex == LeftDialogInfo.getInstance().size() - 1) {
                    showFragment(playerGroupFragment);
                    StatisticsUtil.recordEvent(getActivity(), "__playerGroupOpen__");
                } else {
                    // Clears the per-entry shared flag, keyed by AppConfig.sharedKeyPrefix plus
                    // the entry id, whenever that entry is opened.
                    SystemUtil.setSharedBoolean(AppConfig.sharedKeyPrefix + LeftDialogInfo.getInstance().get(position).getId(), false);
                    String url = LeftDialogInfo.getInstance().get(position).getUrl();
                    // Adds isSDK=true with '&' when the URL already has a query and '?' otherwise.
                    // For example, "a?b=1" becomes "a?b=1&isSDK=true" and "a" becomes
                    // "a?isSDK=true".
                    openWebPage(url + (url.contains("?") ? "&" : "?") + "isSDK=true", "", "");
                }
                highlightItem(menuList);
            }
        });
    }

    /**
     * Replaces the container without adding to the back stack. If an entry exists, such as the web
     * page pushed by openWebPage, one entry is popped. The pop is queued before this commit, so it
     * runs first.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager childFragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        transaction.replace(containerId, fragment);
        // 清空返回栈
        if (childFragmentManager.getBackStackEntryCount() > 0) {
            childFragmentManager.popBackStack();
        }
        transaction.commit();
    }

    /**
     * Resets all four fixed items to the normal background. The passed view is painted only when
     * selectedIndex is -1; list clicks pass menuList, which is then left untouched.
     */
    private void highlightItem(View selectedItem) {
        consultingItem.setBackgroundResource(ResUtil.getResId("zz_auth_edit", "drawable", getActivity()));
        giftBagItem.setBackgroundResource(ResUtil.getResId("zz_auth_edit", "drawable", getActivity()));
        kefuItem.setBackgroundResource(ResUtil.getResId("zz_auth_edit", "drawable", getActivity()));
        settingItem.setBackgroundResource(ResUtil.getResId("zz_auth_edit", "drawable", getActivity()));
        if (selectedIndex == -1) {
            selectedItem.setBackgroundResource(ResUtil.getResId("zz_xuanfu_xuanzhong", "drawable", getActivity()));
        }

        // Redraws the list rows after selectedIndex changed; before the menu has loaded there are none.
        if (menuAdapter != null) menuAdapter.notifyDataSetChanged();
    }

    /**
     * Runs once the menu data is available, either directly from onCreateView or from the loader
     * callback. The adapter must be set before loadDefaultContent, which may call highlightItem
     * and notify it.
     */
    private void setupViews() {
        menuAdapter = new PopMenu.MenuAdapter();
        menuList.setAdapter(menuAdapter);
        // 加载默认内容
        loadDefaultContent();
        // 设置标签显示
        if (Tips.getInstance().isGiftTip()) {
            giftTip.setVisibility(View.VISIBLE);
        } else {
            giftTip.setVisibility(View.GONE);
        }
        if (Tips.getInstance().isVipTip()) {
            settingTip.setVisibility(View.VISIBLE);
        } else {
            settingTip.setVisibility(View.GONE);
        }
        // The consulting tip is hidden regardless of Tips.
        consultingTip.setVisibility(View.GONE);
    }

    /**
     * More than four entries means at least one web entry sits before the four reserved ones, so
     * entry 0 is opened. With four or fewer entries, or if any exception is thrown on the way, the
     * gift fragment is committed through the transaction begun in onCreateView. For example, size
     * 5 opens entry 0 and size 4 shows the gift bag.
     */
    private void loadDefaultContent() {
        try {
            if (LeftDialogInfo.getInstance().size() > 4) {

                SystemUtil.setSharedBoolean(AppConfig.sharedKeyPrefix + LeftDialogInfo.getInstance().get(0).getId(), false);
                String url = LeftDialogInfo.getInstance().get(0).getUrl();
                openWebPage(url + (url.contains("?") ? "&" : "?") + "isSDK=true", "", "");
                // Set after the page is opened and before highlightItem, so row 0 is marked and
                // the fixed items are cleared.
                selectedIndex = 0;
                highlightItem(menuList);
            } else {
                // Paints the gift item directly instead of going through highlightItem;
                // selectedIndex stays at its initial -1.
                giftBagItem.setBackgroundResource(ResUtil.getResId("zz_xuanfu_xuanzhong", "drawable", getActivity()));
                transaction.replace(containerId, giftBagFragment);
                transaction.commit();
            }
        } catch (Exception e) {
            giftBagItem.setBackgroundResource(ResUtil.getResId("zz_xuanfu_xuanzhong", "drawable", getActivity()));
            transaction.replace(containerId, giftBagFragment);
            transaction.commit();
        }


    }

    /**
     * Loads the avatar from imageUrl and reads everything else from SetUpInfo. The nick name falls
     * back to the login name when empty. The badge resource name is built from the VIP level, so
     * level 3 looks up "zz_vip3_03" among mipmaps. Any exception is printed and swallowed, so
     * fields set before the failure keep their new values.
     */
    public void updateUserInfo(String imageUrl) {
        try {

            ImageLoader.load(headImage, imageUrl, true);
            nameText.setText(StringUtil.isEmpty(SetUpInfo.getInstance().getNick_name()) ? SetUpInfo.getInstance().getLogin_name() : SetUpInfo.getInstance().getNick_name());
            vipGradeImage.setImageResource(ResUtil.getResId("zz_vip" + SetUpInfo.getInstance().getVip_level() + "_03", "mipmap", getActivity()));
            coinText.setText(SetUpInfo.getInstance().getCoin());
        } catch (Exception exception) {
            exception.printStackTrace();
        }


    }

    /**
     * Each call builds a new WebViewFragment whose arguments carry the url and title. The tag is
     * used only as the back-stack entry name. Popping any existing entry before adding this one
     * stops the stack from growing with each page opened here.
     */
    public void openWebPage(String url, String title, String tag) {
        webFragment = new WebViewFragment();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        webFragment.setArguments(bundle);
        transaction.replace(containerId, webFragment);
        FragmentManager childFragmentManager = getChildFragmentManager();
        if (childFragmentManager.getBackStackEntryCount() > 0) {
            childFragmentManager.popBackStack();
        }
        transaction.addToBackStack(tag); // 将事务添加到返回栈
        transaction.commit();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        instance = this;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // This transaction stays open until loadDefaultContent takes the fallback branch.
        transaction = getChildFragmentManager().beginTransaction();
        settingFragment = new SetupFragment();
        kefuFragment = new ContactFragment();
        giftBagFragment = new GiftFragment();
        noticeFragment = new NoticeFragment();
        svipFragment = new SvipFragment();
        moreGameFragment = new MoreGameFragment();
        playerGroupFragment = new PlayerGroupFragment();
        communityFragment = new CommunityFragment();

        containerId = ResUtil.getResId("zz_fragment_container", "id", getActivity());
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        //设置对齐方式
        window.setGravity(Gravity.LEFT);
        //全屏
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The window content view is passed only so layout params can be generated; with attach
        // false, the dialog attaches the returned view itself.
        rootView = inflater.inflate(ResUtil.getResId("zz_layout_pop_menu", "layout", getActivity()), (ViewGroup) window.findViewById(android.R.id.content), false);

        // 设置背景
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 设置宽度和高度
        int dialogWidth = (int) (width * 4.0 / 5);
        int dialogHeight = WindowManager.LayoutParams.MATCH_PARENT;

        // The width is four fifths of the screen, so a 1080-pixel-wide display gives 864. The
        // height fills the screen.
        window.setLayout(dialogWidth, dialogHeight);

        window.getDecorView().setPadding(0, 0, 0, 0);
        rootView.setBackgroundColor(Color.TRANSPARENT);
        settingItem = rootView.findViewById(ResUtil.getResId("zz_ll_setting", "id", getActivity()));
        giftBagItem = rootView.findViewById(ResUtil.getResId("zz_ll_gift_bag", "id", getActivity()));
        consultingItem = rootView.findViewById(ResUtil.getResId("zz_ll_consulting", "id", getActivity()));
        kefuItem = rootView.findViewById(ResUtil.getResId("zz_ll_kefu", "id", getActivity()));
        backGameButton = rootView.findViewById(ResUtil.getResId("zz_tv_back_game", "id", getActivity()));
        headImage = rootView.findViewById(ResUtil.getResId("zz_img_head", "id", getActivity()));
        vipGradeImage = rootView.findViewById(ResUtil.getResId("zz_img_vip_grade", "id", getActivity()));
        nameText = rootView.findViewById(ResUtil.getResId("zz_tv_name", "id", getActivity()));
        coinText = rootView.findViewById(ResUtil.getResId("zz_tv_coin", "id", getActivity()));
        menuList = rootView.findViewById(ResUtil.getResId("zz_lv_pop_menu", "id", getActivity()));
        giftTip = rootView.findViewById(ResUtil.getResId("zz_img_gift_tip", "id", getActivity()));
        consultingTip = rootView.findViewById(ResUtil.getResId("zz_img_consulting_tip", "id", getActivity()));
        settingTip = rootView.findViewById(ResUtil.getResId("zz_img_setting_tip", "id", getActivity()));
        rootLayout = rootView.findViewById(containerId);

        // Fills the header at once with the fixed image URL and whatever SetUpInfo currently
        // holds, before any refresh completes.
        updateUserInfo("http://files.example/files/other/37e973faddd811eaab1a525400ae7b54.png");
        // The header needs the set-up info; refreshUserInfo loads it and then updates this instance.
        if (!SetUpInfo.isExitSetUp()) DialogLoader.refreshUserInfo(getActivity(), null);
        else updateUserInfo(SetUpInfo.getInstance().getFace());
        // Existing data is used only when it holds at least the four reserved entries and
        // isUseLeft is true. Otherwise DialogLoader loads the menu and calls setupViews when done.
        if (LeftDialogInfo.getInstance().size() >= 4 && LeftDialogInfo.isUseLeft()) {
            setupViews();
        } else {
            DialogLoader.loadLeftMenu(getActivity(), new OnLoadListener() {
                @Override
                public void onLoaded() {
                    setupViews();
                }
            });

        }
        // Bound after all views are found. Fixed items respond even before the list data arrives.
        bindClickListeners();

        // Slides the content in from one parent width to the left over 100 ms.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(100); // 动画持续时间
        animation.setFillAfter(false); // 动画结束后不保持最后一帧的状态

        rootView.startAnimation(animation);
        // 布局测量后记录容器宽度
        Runnable measured = new Runnable() {
            @Override
            public void run() {
                // The message's what value is ignored by the handler.
                handler.sendEmptyMessage(1);
            }
        };
        // Posted to the container, so the message is sent only after its first layout pass.
        rootLayout.post(measured);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Releases MenuManager's hold for this activity, then lets DialogFragment remove itself.
        instance = null;
        MenuManager.getInstance().release(getActivity());
        super.onDismiss(dialog);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
