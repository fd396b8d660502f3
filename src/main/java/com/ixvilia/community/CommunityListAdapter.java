/*
 * Backs a RefreshListView with a list of community posts, filled page by page from
 * AppConfig.communityUrl and drawn one row per post. Each row shows the author, text, time,
 * counts, grade and contribution icons, an image grid, praise heads and the most recent replies,
 * and wires row actions to CommunityActions dialogs. Those dialogs report back through
 * ResultCallback, and each callback edits the in-memory communities list and calls
 * notifyDataSetChanged instead of reloading from the server. maxVisibleReplies caps the replies
 * shown per row at 10 until showWhole lifts it.
 */
package com.ixvilia.community;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvilia.BaseFragment;
import com.ixvilia.bean.community.Community;
import com.ixvilia.bean.community.DianZan;
import com.ixvilia.bean.community.Pinglun;
import com.ixvilia.http.HttpUtil;
import com.ixvilia.http.JsonParser;
import com.ixvilia.login.ResUtil;
import com.ixvilia.widget.AppConfig;
import com.ixvilia.widget.ImageLoader;
import com.ixvilia.widget.MyGridView;
import com.ixvilia.widget.MyListView;
import com.ixvilia.widget.RefreshListView;
import com.ixvilia.widget.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class CommunityListAdapter extends BaseAdapter {

    private BaseFragment fragment;
    private List<Community> communities;
    /**
     * Read once, when the adapter is built, and used only to mark the praise icon; the delete
     * checks read AppConfig.userId at the moment of the long press.
     */
    private String currentUserId = AppConfig.userId;
    /**
     * Rows with more replies than this show only the newest ones plus a show-more link; the same
     * number is also passed to the praise-head FlowLayout.
     */
    private int maxVisibleReplies = 10;

    public CommunityListAdapter(BaseFragment fragment, RefreshListView listView) {
        this.fragment = fragment;
        if (communities == null) {
            communities = new ArrayList<Community>();
        }
    }

    /**
     * The detail page's use: this one post, with all its replies.
     */
    public void showWhole(Community c) {
        // With Integer.MAX_VALUE the reply-count test in getView is never true, so every reply is
        // shown and show-more stays hidden. The post is appended to whatever is already listed.
        maxVisibleReplies = Integer.MAX_VALUE;
        communities.add(c);
        notifyDataSetChanged();
    }

    /**
     * 加载社区列表
     * 
     * @param page
     * @param pageSize
     * @param type 0是按游戏 1是论坛  2是精华 3是关注
     * @param listView
     */
    public void loadCommunities(final int page, final int pageSize, int type,
             final RefreshListView listView) {
        // Page 1 is a refresh. Old rows stay shown until its response replaces them.
        RequestParams params = new RequestParams(AppConfig.communityUrl);
        // Type 1 and any value outside 0 to 3 send no filter, so only page and per_page go out.
        if (type == 0) {
            params.addBodyParameter("game_id", AppConfig.gameId);
        } else if (type == 1) {
            // 不加筛选参数
        } else if (type == 2) {
            params.addBodyParameter("type", "good");
        } else if (type == 3) {
            params.addBodyParameter("type", "follow");
            params.addBodyParameter("user_id", AppConfig.userId);
        }
        params.addBodyParameter("page", page + "");
        params.addBodyParameter("per_page", pageSize + "");

        HttpUtil.request(HttpMethod.GET, fragment.getActivity(), params, AppConfig.showLoading,
                new HttpUtil.HttpCallback() {

                    @Override
                    public void onSuccess(String result) {
                        // Cleared after the first success, so later pages and refreshes load
                        // without the indicator until CommunityFragment sets it again.
                        AppConfig.showLoading = false;
                        List<Community> parseList = JsonParser.parseList(result, Community.class);
                        // Clearing comes before addAll, so a refresh replaces the list rather than
                        // extending it.
                        if (page == 1) {
                            communities.clear();
                        }
                        communities.addAll(parseList);
                        notifyDataSetChanged();
                        if (page == 1) {
                            // Page 1 ends the pull-to-refresh state; any other page ends the
                            // load-more footer.
                            listView.onRefreshComplete();
                        } else {
                            listView.onMoreComplete();
                        }
                        // A page shorter than pageSize is taken as the last one and turns load-more
                        // off. Example: pageSize 10 with 7 results passes false.
                        if (parseList.size() < pageSize) {
                            listView.setDoMoreWhenBottom(false);
                        } else {
                            listView.setDoMoreWhenBottom(true);
                        }

                    }

                    @Override
                    public void onFailure(String message, int code) {
                        // HttpUtil has shown the message; the rows stay and the indicator ends.
                        if (page == 1) {
                            listView.onRefreshComplete();
                        } else {
                            listView.onMoreComplete();
                        }
                    }
                });
    }

    @Override
    public int getCount() {
        return communities.size();
    }

    @Override
    public Object getItem(int position) {
        return communities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        public TextView commentCount;
        public TextView praiseCount;
        // 点赞
        public ImageView praiseIcon;
        // 评论
        public ImageView commentIcon;
        public FlowLayout praiseHeads;
        public MyListView commentList;
        public MyGridView imageGrid;
        public TextView publishTime;
        public TextView content;
        public ImageView avatar;
        public TextView nickName;
        public View praiseLayout;
        public TextView showMore;
        public TextView emptyText;
        public ImageView gradeIcon;
        public ImageView devoteIcon;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Returned as is if inflation throws, so it may be null.
        View view = null;
        ViewHolder holder = null;
        // Any exception while binding is caught and the row is returned with whatever was already
        // set, for example when a post has a null reply or praise list.
        try {
            if (convertView != null) {
                view = convertView;
                // Recycled rows carry their ViewHolder in the tag, which saves the lookups below.
                holder = (ViewHolder) view.getTag();
            } else {
                view = LayoutInflater.from(fragment.getActivity()).inflate(
                        ResUtil.getResId("zz_community_adapter", "layout", fragment.getActivity()), null);
                holder = new ViewHolder();
                holder.avatar = (ImageView) view.findViewById(ResUtil.getResId("zz_img_head",
                        "id", fragment.getActivity()));
                holder.nickName = (TextView) view.findViewById(ResUtil.getResId("zz_tv_nick",
                        "id", fragment.getActivity()));
                holder.content = (TextView) view.findViewById(ResUtil.getResId("zz_tv_community_content",
                        "id", fragment.getActivity()));
                holder.praiseLayout = view.findViewById(ResUtil.getResId("zz_ll_dianzan",
                        "id", fragment.getActivity()));
                holder.imageGrid = (MyGridView) view
                        .findViewById(ResUtil.getResId("zz_gv_community_img", "id", fragment.getActivity()));
                holder.publishTime = (TextView) view.findViewById(ResUtil.getResId(
                        "zz_tv_publish_time", "id", fragment.getActivity()));
                holder.commentCount = (TextView) view.findViewById(ResUtil.getResId(
                        "zz_tv_pinglun_num", "id", fragment.getActivity()));
                holder.praiseCount = (TextView) view.findViewById(ResUtil.getResId(
                        "zz_tv_dianzan_num", "id", fragment.getActivity()));
                holder.praiseHeads = (FlowLayout) view.findViewById(ResUtil.getResId(
                        "zz_fl_dianzan_head", "id", fragment.getActivity()));
                holder.commentList = (MyListView) view.findViewById(ResUtil.getResId("zz_lv_pinglun",
                        "id", fragment.getActivity()));
                holder.showMore = (TextView) view.findViewById(ResUtil.getResId("zz_tv_show_more",
                        "id", fragment.getActivity()));
                holder.commentIcon = (ImageView) view.findViewById(ResUtil.getResId(
                        "zz_img_pinglun", "id", fragment.getActivity()));
                holder.praiseIcon = (ImageView) view.findViewById(ResUtil.getResId(
                        "zz_img_dianzan", "id", fragment.getActivity()));
                holder.emptyText = (TextView) view.findViewById(ResUtil.getResId("zz_tv_null",
                        "id", fragment.getActivity()));
                holder.gradeIcon = (ImageView) view.findViewById(ResUtil.getResId(
                        "zz_img_community_grade", "id", fragment.getActivity()));
                holder.devoteIcon = (ImageView) view.findViewById(ResUtil.getResId(
                        "zz_img_community_devote", "id", fragment.getActivity()));
                view.setTag(holder);
            }
            if (communities == null || communities.size() == 0) {
                holder.emptyText.setVisibility(View.VISIBLE);
            } else {
                holder.emptyText.setVisibility(View.GONE);
            }
            final Community c = communities.get(position);
            ImageLoader.load(holder.avatar, c.getUser_face_url(), true);
            // Falls back to the user id when the nickname is empty.
            holder.nickName.setText(StringUtil.isEmpty(c.getNick_name()) ? c.getUser_id() : c
                    .getNick_name());
            holder.content.setText(c.getContent());
            holder.publishTime.setText(c.getCreate_time());
            holder.commentCount.setText(c.getReply().size() + "");
            holder.praiseCount.setText(c.getPraise_user().size() + "");

            CommunityActions.showGradeLevel(fragment.getActivity(), c.getDynamic_title(), holder.gradeIcon);
            CommunityActions.showDevoteLevel(fragment.getActivity(), c.getDynamic_contribute(), holder.devoteIcon);

            // A lone image gets one column so ImageGridAdapter can size it by its aspect ratio;
            // two or more images, and none, use three columns.
            if (c.getImgs().size() == 1) {
                holder.imageGrid.setNumColumns(1);
            } else {
                holder.imageGrid.setNumColumns(3);
            }
            // A new grid adapter is made on every bind, since a recycled row may now show a
            // different post.
            ImageGridAdapter imageGridAdapter = new ImageGridAdapter(fragment.getActivity(),
                    c.getImgs());
            holder.imageGrid.setAdapter(imageGridAdapter);
            // Reset to the unselected icon first, because a recycled row may still show the
            // previous post's selected state; the loop below selects it only if currentUserId is
            // among the praisers.
            holder.praiseIcon.setImageResource(ResUtil.getResId(
                    "zz_dianzan_unselect", "mipmap", fragment.getActivity()));
            if (c.getPraise_user() == null || c.getPraise_user().size() == 0) {
                holder.praiseLayout.setVisibility(View.GONE);
            } else {
                holder.praiseLayout.setVisibility(View.VISIBLE);
                List<String> heads = new ArrayList<String>();
                // Every praiser's face URL is collected in list order; togglePraise inserts new
                // praises at index 0, so they come first.
                for (DianZan praise : c.getPraise_user()) {
                    heads.add(praise.getUser_face_url());
                    if (praise.getUser_id().equals(currentUserId)) {
                        holder.praiseIcon.setImageResource(ResUtil.getResId(
                                "zz_dianzan_select", "mipmap", fragment.getActivity()));
                    }
                }
                holder.praiseHeads.setShowUrlNum(maxVisibleReplies);
                holder.praiseHeads.setSpWidth(-10);
                holder.praiseHeads.setAllUrls(heads);
            }
            CommentAdapter commentAdapter = null;
            // Only the newest replies are shown: with 15 replies and a cap of 10, subList(5, 15)
            // gives replies 6 to 15 and show-more appears. subList is a view over the post's reply
            // list, not a copy.
            if (c.getReply().size() > maxVisibleReplies) {
                commentAdapter = new CommentAdapter(fragment.getActivity(),
                        c.getReply().subList(c.getReply().size() - maxVisibleReplies,
                                c.getReply().size()));
                holder.showMore.setVisibility(View.VISIBLE);
            } else {
                commentAdapter = new CommentAdapter(fragment.getActivity(), c.getReply());
                holder.showMore.setVisibility(View.GONE);
            }
            holder.commentList.setAdapter(commentAdapter);

            // Listeners are set again on every bind so they carry this row's position and post
            // instead of those from the view's previous use.
            holder.praiseIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    togglePraise(position);
                }
            });
            holder.commentIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    addReply(position, null);
                }
            });
            // Tapping a shown reply opens the reply dialog for that reply; the object comes from
            // the comment list's own adapter.
            holder.commentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos,
                        long id) {
                    addReply(position, (Pinglun) parent.getItemAtPosition(pos));
                }
            });
            holder.commentList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                    Pinglun reply = (Pinglun) parent.getItemAtPosition(pos);
                    // Only the current user's own replies can be deleted; the long press is
                    // consumed either way, so no item click follows it.
                    if (reply.getUser_id().equals(AppConfig.userId)) {
                        deleteReply(position, reply);
                    }
                    return true;
                }
            });
            holder.imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The image browser opens only when the current gameId is not listed in
                    // AppConfig.gameIds. Here position is the tapped image's index, shadowing the
                    // row position.
                    if (!AppConfig.gameIds.contains(AppConfig.gameId)) {
                        new ImageBrowser(fragment.getActivity(), c.getImgs(), position);
                    }
                }
            });
            holder.showMore.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Show-more and a tap on the avatar both open the same detail page for this
                    // post.
                    openDetail(c);
                }
            });
            holder.avatar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openDetail(c);
                }
            });
            holder.avatar.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // Long-pressing the avatar deletes the post, but only when the current user
                    // wrote it.
                    if (c.getUser_id().equals(AppConfig.userId)) {
                        deletePost(c);
                    }
                    return true;
                }
            });
        } catch (Exception ex) {
            return view;
        }
        return view;
    }

    /**
     * 打开社区详情页面
     * 
     * @param c 社区Bean
     */
    private void openDetail(Community c) {
        Bundle args = new Bundle();
        // The post travels as a JSON string under the key community, so the detail page works on
        // its own copy and its changes do not reach this list.
        args.putString("community", JsonParser.toJson(c));
        Fragment detail = new CommunityDetailFragment();
        detail.setArguments(args);
        fragment.startFragment(detail);
    }

    /**
     * 删除社区帖子
     * 
     * @param c
     */
    private void deletePost(final Community c) {
        CommunityActions.confirmDeleteCommunity(fragment.getActivity(), c, new CommunityActions.ResultCallback() {

            @Override
            public void onResult(String result) {
                // Runs only after CommunityActions reports the delete; the same object is then
                // removed from the list.
                communities.remove(c);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * 添加社区帖子评论
     * 
     * @param position 列表所在位置
     * @param pinglun 如果不为空是回复某个评论
     */
    private void addReply(final int position, Pinglun pinglun) {
        CommunityActions.showReplyDialog(fragment.getActivity(), pinglun,
                communities.get(position).getId(), new CommunityActions.ResultCallback() {

                    @Override
                    public void onResult(String result) {
                        // The new reply arrives as JSON and is appended at the end, so it falls
                        // among the newest replies the row shows.
                        Pinglun reply = JsonParser.parse(result, Pinglun.class);
                        communities.get(position).getReply().add(reply);
                        notifyDataSetChanged();
                    }
                });
    }

    /**
     * 这个评论是当前用户自己添加的才能删除
     * 
     * @param position
     * @param pinglun
     */
    private void deleteReply(final int position, final Pinglun pinglun) {
        CommunityActions.confirmDeleteComment(fragment.getActivity(), pinglun, new CommunityActions.ResultCallback() {

            @Override
            public void onResult(String result) {
                // Removes the same reply object that was long-pressed, once CommunityActions
                // reports the delete.
                communities.get(position).getReply().remove(pinglun);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * 点赞或取消点赞
     * 
     * @param position
     */
    private void togglePraise(final int position) {
        // The current user's own praise is captured before the request and handed to toggleLike;
        // the callback below removes this same object.
        final DianZan currentPraise = CommunityActions.findOwnLike(communities.get(position).getPraise_user());
        CommunityActions.toggleLike(fragment.getActivity(), currentPraise, communities.get(position)
                .getId(), new CommunityActions.ResultCallback() {

            @Override
            public void onResult(String result) {
                // An empty result is taken as a removed praise; any other result is parsed as the
                // new praise and put at index 0, so its head is shown first.
                if (StringUtil.isEmpty(result)) {
                     communities.get(position).getPraise_user().remove(currentPraise);
                } else {
                    DianZan praise = JsonParser.parse(result, DianZan.class);
                    communities.get(position).getPraise_user().add(0, praise);
                }
                notifyDataSetChanged();
            }
        });
    }
}
