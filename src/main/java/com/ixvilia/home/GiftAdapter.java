/*
 * Builds a three-row list in which each row is a whole section: a header from a string resource
 * and a column of lines for gifts, notices or games. getView inflates the section and fills its
 * lines through addLine. Every header and line gets a click handler made by click, which forwards
 * a position and type pair to the listener set with setOnItemClickListener. The listener field is
 * read when a tap arrives, so it may be set after the list is shown.
 */
package com.ixvilia.home;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvilia.bean.GameInfo;
import com.ixvilia.bean.NoticeInfo;
import com.ixvilia.bean.gift.GiftInfo;
import com.ixvilia.login.ResUtil;
import com.ixvilia.widget.ClickListener;

import java.util.List;

/**
 * The portrait user centre's list: three sections (0 gifts, 1 notices, 2 games). A section header,
 * the gift and the games report (section, 0); a notice line reports (its index, 1).
 */
public class GiftAdapter extends BaseAdapter {
    private Activity activity;
    private List<GiftInfo> gifts;
    private List<NoticeInfo> notices;
    private List<GameInfo> games;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position, int type);
    }

    public GiftAdapter(Activity activity, List<GiftInfo> gifts, List<NoticeInfo> notices, List<GameInfo> games) {
        this.activity = activity;
        this.gifts = gifts;
        this.notices = notices;
        this.games = games;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Fixed at three whatever the lists' sizes; an empty list still yields its header with no
        // lines.
        return 3;
    }

    @Override
    public Object getItem(int position) {
        // The position stands in for the item, since a row is a section rather than one data
        // object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored and the section is inflated fresh on each call, so no lines from
        // an earlier binding remain.
        View section = LayoutInflater.from(activity).inflate(ResUtil.getResId("zz_item_home_section", "layout", activity), parent, false);
        // Indexed by position, so position must be 0, 1 or 2; getCount keeps it in that range.
        String[] titles = {"zz_home_gift", "zz_home_notice", "zz_home_game"};
        ((TextView) section.findViewById(ResUtil.getResId("zz_tv_section_title", "id", activity)))
                .setText(ResUtil.getResId(titles[position], "string", activity));
        section.setOnClickListener(click(position, 0));
        LinearLayout lines = section.findViewById(ResUtil.getResId("zz_ll_section_lines", "id", activity));
        if (position == 0) {
            for (GiftInfo gift : gifts) {
                addLine(lines, gift.getName(), gift.getDescription(), click(0, 0));
            }
        } else if (position == 1) {
            for (int i = 0; i < notices.size(); i++) {
                // Only notice lines report their own index, with type 1; the notices header
                // reports (1, 0).
                addLine(lines, notices.get(i).getTitle(), notices.get(i).getCreate_date(), click(i, 1));
            }
        } else {
            for (GameInfo game : games) {
                // Every game line reports (2, 0), the same pair as the games header.
                addLine(lines, game.getName(), game.getGame_description(), click(2, 0));
            }
        }
        return section;
    }

    private void addLine(LinearLayout lines, String title, String text, View.OnClickListener click) {
        View line = LayoutInflater.from(activity).inflate(ResUtil.getResId("zz_item_home_line", "layout", activity), lines, false);
        ((TextView) line.findViewById(ResUtil.getResId("zz_tv_line_title", "id", activity))).setText(title);
        ((TextView) line.findViewById(ResUtil.getResId("zz_tv_line_text", "id", activity))).setText(text);
        line.setOnClickListener(click);
        lines.addView(line);
    }

    /**
     * The captured position and type are fixed when the line is bound, while listener is looked up
     * at tap time.
     */
    private View.OnClickListener click(final int position, final int type) {
        return new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (listener != null) {
                    listener.onItemClick(position, type);
                }
            }
        };
    }
}
