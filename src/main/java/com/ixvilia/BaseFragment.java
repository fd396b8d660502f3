/*
 * Provides a base for fragments that share one header layout with a title bar. onCreateView
 * inflates the shared header, puts the subclass layout from getLayoutId into its content frame,
 * and finds the header widgets. It then calls the subclass hooks in a fixed order: initViews,
 * initData, bindListeners and onReady. Resource ids are looked up by name at run time through
 * ResUtil rather than through generated constants. Both back images pop the fragment back stack,
 * and startFragment pushes the next fragment onto that stack, so goBack returns to the fragment
 * that opened it.
 */
package com.ixvilia;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvilia.login.ResUtil;
import com.ixvilia.widget.ClickListener;
import com.ixvilia.widget.StringUtil;

public abstract class BaseFragment extends Fragment {
        private ImageView backButton;
        private ImageView rightButton;
        private ImageView webBackButton;
    private TextView switchText;
    private TextView titleText;
    /**
     * The shared header layout inflated in onCreateView. Every widget field is found inside it, so
     * none of them is set before onCreateView runs.
     */
    private View rootView;
    private View titleBar;

    protected abstract void initData();

    protected abstract void initViews(View view);

    protected abstract void bindListeners();

    protected abstract void onReady();

        /**
         * This layout is inflated straight into the header's content frame, so it must be a real
         * layout resource id.
         */
        protected abstract int getLayoutId();

        /**
         * This must run after rootView is inflated. The back and web-back images must exist in the
         * header layout, because listeners are set on them without null checks.
         */
        private void findViews() {
                titleBar = rootView.findViewById(
                                ResUtil.getResId( "zz_rl_title_bar", "id", getActivity()));
                backButton = (ImageView) rootView.findViewById(
                                ResUtil.getResId( "zz_img_back", "id", getActivity()));
                webBackButton = (ImageView) rootView.findViewById(ResUtil.getResId( "zz_img_web_back", "id", getActivity()));

            titleText = (TextView) rootView.findViewById(
                    ResUtil.getResId( "zz_tv_head_title", "id", getActivity()));
            switchText = (TextView) rootView.findViewById(ResUtil.getResId( "zz_tv_switch", "id", getActivity()));
            rightButton = (ImageView) rootView.findViewById(ResUtil.getResId( "zz_img_right", "id", getActivity()));
            backButton.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    goBack();
                }
            });
            webBackButton.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    goBack();
                }
            });
        }

        /**
         * Empty text hides the right-hand text with GONE, so it takes no space; any other text
         * shows it. The view is returned so the caller can attach its own listener.
         */
        public TextView setRightText(String text) {
            if (StringUtil.isEmpty(text)) {
                switchText.setVisibility(View.GONE);
            } else {
                switchText.setVisibility(View.VISIBLE);
                switchText.setText(text);
            }
            return switchText;
        }

        /**
         * Pops the most recent back-stack entry. Fragments opened with startFragment are recorded
         * there, so this returns to the fragment that opened the current one.
         */
        public void goBack() {
                getFragmentManager().popBackStack();
        }

        /**
         * Replaces whatever sits in the activity's zz_fragment_container and records the step on
         * the back stack under the name "fragment", so goBack can undo it.
         */
        public void startFragment(Fragment f) {
            FragmentTransaction tran = getFragmentManager().beginTransaction();
            tran.replace(ResUtil.getResId( "zz_fragment_container", "id", getActivity()), f);
            tran.addToBackStack("fragment");
            tran.commit();
        }

        public void setTitleVisible(boolean visible) {
            titleBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public ImageView getBackView() {
                return backButton;
        }

        public void setTitle(String title) {
            titleText.setText(StringUtil.toText(title));
        }

        public ImageView getRightButton() {
            return rightButton;
        }

        /**
         * Switches to a web-style header. The whole title bar is hidden, only the floating back
         * image is shown, and its picture is looked up by name among mipmap resources.
         */
        public ImageView showWebBack(String backResName) {
            webBackButton.setVisibility(View.VISIBLE);
            titleBar.setVisibility(View.GONE);
            webBackButton.setImageResource(ResUtil.getResId(backResName, "mipmap", getActivity()));
            return webBackButton;
        }

        public TextView getTitleView() {
            return titleText;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            this.rootView = inflater.inflate(ResUtil.getResId("zz_layout_head", "layout", getActivity()), container, false);
            FrameLayout flContent = (FrameLayout) rootView.findViewById(ResUtil.getResId("zz_fl_content_view", "id", getActivity()));
            // 将子类的布局填充到内容区域
            LayoutInflater.from(getActivity()).inflate(getLayoutId(), flContent);
            // findViews runs before the hooks, so subclasses can already call setTitle and the
            // other header methods from initViews onward.
            findViews();
            initViews(rootView);
            initData();
            bindListeners();
            onReady();
            return rootView;
        }
}
