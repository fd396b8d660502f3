/*
 * Binds a list of Pinglun comments to ListView rows, one row per entry. getView either reuses a
 * recycled row through the ViewHolder stored in its tag, or inflates the
 * zz_community_pinglun_adapter layout and looks up its three text views once. It then fills the
 * row from the comment at that position: the author's name, an optional reply target, and the
 * comment text.
 */
package com.ixvilia.community;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvilia.bean.community.Pinglun;
import com.ixvilia.login.ResUtil;
import com.ixvilia.widget.StringUtil;

import java.util.List;

public class CommentAdapter extends BaseAdapter {
    /**
     * Held by reference, so changes the caller makes to this list appear once the adapter is told
     * its data changed.
     */
    private List<Pinglun> comments;
    private Context context;
    public CommentAdapter(Context context,List<Pinglun> comments) {
        this.context = context;
        this.comments=comments;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id shifts when entries before it are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        try {
            ViewHolder viewHolder;
            if (convertView != null) {
                // A recycled row already carries the holder set below, so no view lookups are
                // repeated.
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(ResUtil.getResId("zz_community_pinglun_adapter","layout", context),null);
                viewHolder = new ViewHolder();
                viewHolder.nickView = convertView.findViewById(ResUtil.getResId("zz_tv_pinglun_nick", "id", context));
                viewHolder.replyView = convertView.findViewById(ResUtil.getResId("zz_tv_pinglun_huifu_nick", "id", context));
                viewHolder.contentView = convertView.findViewById(ResUtil.getResId("zz_tv_pinglun_content", "id", context));
                convertView.setTag(viewHolder);
            }
            try {
                // Falls back to the user id when the nickname is empty; for example, an empty
                // nickname with user id 42 shows "42".
                viewHolder.nickView.setText(StringUtil.isEmpty(comments.get( position).getReply_user_nick_name()) ? ("" + comments.get( position).getUser_id()) : comments.get( position).getReply_user_nick_name());
                String replyPrefix = "";
                // A target id of "0" counts as no target, the same as an empty one, so such
                // comments get no 回复 prefix.
                if (!StringUtil.isEmpty(comments.get( position).getTo_user_id()) && !comments.get( position).getTo_user_id().equals("0")) {
                    replyPrefix += "回复";
                    replyPrefix += StringUtil.isEmpty(comments.get( position).getTo_user_nick_name()) ? ("" + comments.get( position).getTo_user_id()) : comments.get( position).getTo_user_nick_name();
                }
                // The colon is always appended, so a comment without a target shows just "："
                // before its text.
                viewHolder.replyView.setText(replyPrefix + "：");
                viewHolder.contentView.setText(comments.get( position).getContent());
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
        return convertView;
    }
    class ViewHolder {
        TextView nickView;
        TextView replyView;
        TextView contentView;
    }
}
