/*
 * Backs a drop-down list of strings, one row per item, where each row shows its text and an
 * optional clear icon. setItems replaces the list and refreshes the view. setShowClear switches
 * the icon for all rows. A click on a row's clear icon reports that row's string and position to
 * the OnDeleteListener. getItem depends on selectedPosition, which stays -1 unless code outside
 * this class assigns it.
 */
package com.ixvilia.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class PopWindowAdapter extends BaseAdapter {

    private Context context;
    private List<String> items;
    private LayoutInflater inflater;
    private OnDeleteListener listener;

    public void setListener(OnDeleteListener listener) {
        this.listener = listener;
    }

    public void setItems(List<String> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    protected int selectedPosition = -1;
    private boolean showClear = false;

    /**
     * notifyDataSetChanged is not called here, so the icon change shows up only when rows are next
     * bound.
     */
    public void setShowClear(boolean showClear) {
        this.showClear = showClear;
    }

    public PopWindowAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // items must not be null, since its size is read directly.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        if (selectedPosition == -1) {
            return items.get(position);
        }
        // With a selection set, the selected item is returned for every position
        return items.get(selectedPosition % items.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PopViewHolder holder = null;
        // A row's views are looked up by resource name only when it is first inflated. Recycled
        // rows reuse the views cached in the holder stored as the tag.
        if (convertView == null) {
            convertView = inflater.inflate(ResUtil.getResId("zz_popwindow", "layout", context), parent, false);
            holder = new PopViewHolder();
            holder.text = (TextView) convertView.findViewById(ResUtil.getResId("zz_tv_pop", "id", context));
            holder.clearIcon = (ImageView) convertView.findViewById(ResUtil.getResId("zz_img_clear", "id", context));

            convertView.setTag(holder);
        } else {

            holder = (PopViewHolder) convertView.getTag();
        }

        holder.text.setText(items.get(position));
        if (showClear) {
            holder.clearIcon.setVisibility(View.VISIBLE);
        } else {
            holder.clearIcon.setVisibility(View.GONE);
        }
        // A new listener is attached on every bind, so a recycled row reports its current position
        // rather than the one it had when inflated. listener must be set before any clear icon is
        // clicked.
        holder.clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDelete(items.get(position), position);
            }
        });

        return convertView;
    }


    class PopViewHolder {
        private TextView text;
        private ImageView clearIcon;

    }

    public interface OnDeleteListener {
        void onDelete(String username, int position);
    }
}
