/*
 * Shows notice rows, each with a category-prefixed title and a date, over a list that setData can
 * replace. getView reuses recycled rows through a ViewHolder in the view tag. It swallows any
 * error while binding and returns the row as it stands.
 */
package com.ixvilia.notice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvilia.bean.NoticeInfo;
import com.ixvilia.login.ResUtil;

import java.util.List;

public class NoticeListAdapter extends BaseAdapter {
    private List<NoticeInfo> notices;
    private Context context;

    public NoticeListAdapter(List<NoticeInfo> notices, Context context) {
        this.notices = notices;
        this.context = context;
    }

    /**
     * Replaces the list reference and redraws; passing the same list after changing its contents
     * also refreshes the rows.
     */
    public void setData(List<NoticeInfo> notices) {
        this.notices = notices;
        //刷新数据
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public Object getItem(int i) {
        return notices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        ViewHolder holder = null;
        try {

            if (convertView != null)
                holder = (ViewHolder) convertView.getTag();
            else {
                // Inflated against the parent with attachToRoot false, so the row takes layout
                // parameters from the parent without being added to it.
                convertView = LayoutInflater.from(context).inflate(ResUtil.getResId("zz_notice_fragment_list_item", "layout", context), viewGroup, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(ResUtil.getResId("zz_tv_title", "id", context));
                holder.time = (TextView) convertView.findViewById(ResUtil.getResId("zz_tv_time", "id", context));
                convertView.setTag(holder);
            }

            // Shown as "【category】 title", e.g. category "News" and title "Update" give "【News】
            // Update".
            holder.title.setText("【" + notices.get(i).getCategory_name() + "】 " + notices.get(i).getTitle());
            // Keeps only the text before the first space of the creation date, dropping a time
            // part that follows it; a value with no space is shown whole.
            holder.time.setText(notices.get(i).getCreate_date().split(" ")[0]);
            return convertView;
        } catch (Exception e) {
        }

        // Reached only after an exception, such as a null date, and returns whatever convertView
        // holds, possibly a row left half bound.
        return convertView;
    }

    class ViewHolder {
        private TextView title, time;
    }
}
