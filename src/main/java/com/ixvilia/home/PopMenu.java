/*
 * Holds the row binding used by both menu adapters: rowLayout gives the row layout, and bindRow
 * fills name, icon and unread mark from a LeftDialogInfo list. MenuAdapter feeds the shared
 * LeftDialogInfo instance through bindRow. It also gives the row a selected background by
 * comparing the position with the open LeftMenuDialog's selectedIndex.
 */
package com.ixvilia.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.se7en.utils.SystemUtil;
import com.ixvilia.bean.LeftDialogInfo;
import com.ixvilia.login.ResUtil;
import com.ixvilia.widget.AppConfig;
import com.ixvilia.widget.ImageLoader;
import com.ixvilia.widget.StringUtil;

import java.util.List;

/**
 * The menu rows of the user centre, shared by both orientations: icon, name and the unread mark
 * of a web entry (kept under AppConfig.sharedKeyPrefix + id; the last four entries are fixed pages).
 */
public class PopMenu {

    static int rowLayout(Context context) {
        return ResUtil.getResId("zz_item_menu", "layout", context);
    }

    static void bindRow(Context context, View row, List<LeftDialogInfo> items, int position) {
        LeftDialogInfo item = items.get(position);
        ((TextView) row.findViewById(ResUtil.getResId("zz_tv_menu_name", "id", context))).setText(item.getName());
        ImageView icon = row.findViewById(ResUtil.getResId("zz_img_menu_icon", "id", context));
        // The default icon is set first so a reused row never keeps the previous entry's picture
        // when the new entry has no icon URL.
        icon.setImageResource(ResUtil.getResId("zz_menu_icon", "mipmap", context));
        if (!StringUtil.isEmpty(item.getIcon())) {
            ImageLoader.load(icon, item.getIcon(), false);
        }
        // Only positions before the last four can be unread, and a key never written reads as
        // true. With six entries, rows 0 and 1 may show the mark; rows 2 to 5 never do.
        boolean unread = position < items.size() - 4
                && SystemUtil.getSharedBoolean(AppConfig.sharedKeyPrefix + item.getId(), true);
        row.findViewById(ResUtil.getResId("zz_img_menu_tip", "id", context)).setVisibility(unread ? View.VISIBLE : View.GONE);
    }

    /** LeftMenuDialog's list: the selected row (LeftMenuDialog.selectedIndex) is marked. */
    public static class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the shared list on each call, so the count follows changes to
            // LeftDialogInfo.getInstance().
            return LeftDialogInfo.getInstance().size();
        }

        @Override
        public Object getItem(int position) {
            return LeftDialogInfo.getInstance().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            if (convertView == null) {
                // Inflating with the parent but not attaching gives the row layout params of the
                // parent's type, which the next line then edits.
                convertView = LayoutInflater.from(context).inflate(rowLayout(context), parent, false);
                // the side column's rows take its whole width
                convertView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            bindRow(context, convertView, LeftDialogInfo.getInstance(), position);
            // With no open LeftMenuDialog, no row is selected.
            boolean selected = LeftMenuDialog.instance != null && LeftMenuDialog.instance.selectedIndex == position;
            convertView.setBackgroundResource(ResUtil.getResId(selected ? "zz_xuanfu_xuanzhong" : "zz_auth_edit", "drawable", context));
            return convertView;
        }
    }
}
