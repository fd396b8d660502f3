/*
 * Extends ListView with pull-to-refresh at the top and load-more at the bottom. Touch events
 * stretch a header row while a drag that began at the top moves down, and releasing at or past
 * headerHeight calls the refresh listener. Scrolling to rest with the footer in view calls the
 * more listener. The refreshing and loadingMore flags stop a second load of the same kind, and
 * load-more also waits while a refresh runs. A load ends when its listener returns true or when
 * the owner later calls onRefreshComplete or onMoreComplete.
 */
package com.ixvilia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

// 下拉刷新、滑到底部加载更多的列表。第 0 行是刷新提示行，数据行从 1 开始
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * One interface serves both loads, told apart by the refresh argument. Returning false keeps
     * the prompt showing until the matching complete method is called.
     */
    public interface LoadListener {
        // 返回 true 表示已同步完成，列表随即结束提示
        boolean onLoad(RefreshListView listView, boolean refresh);
    }

    private final TextView header;
    private final TextView footer;
    private final int headerHeight;
    private LoadListener refreshListener;
    private LoadListener moreListener;
    private boolean doMoreWhenBottom = true;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * -1 marks a gesture that did not start with the first row visible, so its moves and release
     * leave the header alone.
     */
    private float downY = -1;

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerHeight = StringUtil.dpToPx(context, 48);
        header = row(context, "下拉刷新");
        FrameLayout holder = new FrameLayout(context);
        holder.addView(header, ViewGroup.LayoutParams.MATCH_PARENT, 0);
        footer = row(context, "");
        footer.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
        // Neither extra row is selectable or carries data.
        addHeaderView(holder, null, false);
        addFooterView(footer, null, false);
        updateFooter();
        setOnScrollListener(this);
    }

    private static TextView row(Context context, String text) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        return view;
    }

    // 提示文字放在容器里改高度：列表把高度为 0 的行按内容量，容器里的 0 才不占位
    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = header.getLayoutParams();
        params.height = height;
        header.setLayoutParams(params);
    }

    private void updateFooter() {
        footer.setText(loadingMore ? "加载中..." : doMoreWhenBottom ? "上拉加载更多" : "没有更多了");
    }

    public void setOnRefreshListener(LoadListener listener) {
        refreshListener = listener;
    }

    public void setOnMoreListener(LoadListener listener) {
        moreListener = listener;
    }

    public void setDoMoreWhenBottom(boolean doMore) {
        doMoreWhenBottom = doMore;
        updateFooter();
    }

    public boolean isDoMoreWhenBottom() {
        return doMoreWhenBottom;
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setText("下拉刷新");
        setHeaderHeight(0);
    }

    public void onMoreComplete() {
        loadingMore = false;
        updateFooter();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY >= 0 && !refreshing) {
                    // The header grows by half the finger's travel, clamped to 0..2×headerHeight.
                    // At density 3, headerHeight is 144 px, so a 400 px drag gives 200, which is
                    // past 144, and the text turns to the release prompt.
                    int pulled = (int) Math.min(Math.max(0, (ev.getY() - downY) / 2), headerHeight * 2);
                    setHeaderHeight(pulled);
                    header.setText(pulled >= headerHeight ? "松开刷新" : "下拉刷新");
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (downY >= 0 && !refreshing) {
                    // The height left by the last move decides what happens. With a listener set
                    // and at least headerHeight reached, a refresh starts with the header held at
                    // exactly headerHeight; anything less collapses the header.
                    if (header.getLayoutParams().height >= headerHeight && refreshListener != null) {
                        refreshing = true;
                        setHeaderHeight(headerHeight);
                        header.setText("正在刷新...");
                        if (refreshListener.onLoad(this, true)) {
                            onRefreshComplete();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                downY = -1;
                break;
        }
        // The list's own handling always runs as well, so scrolling and taps still work during a
        // pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer, so the last position is the footer row; coming
        // to rest with it visible starts load-more.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1
                && !loadingMore && !refreshing && moreListener != null) {
            loadingMore = true;
            updateFooter();
            if (moreListener.onLoad(this, false)) {
                onMoreComplete();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
