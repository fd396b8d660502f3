/*
 * Adapts the menu entries to a RecyclerView and borrows the row layout and binding from PopMenu,
 * so both user-centre menus draw entries the same way. Each row's click reports the holder's
 * current adapter position to the listener.
 */
package com.ixvilia.home;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvilia.bean.LeftDialogInfo;
import com.ixvilia.widget.ClickListener;

import java.util.List;

/**
 * The portrait user centre's horizontal menu: the server's entries, web pages first and the four
 * fixed pages last. A web entry shows an unread mark until it is opened.
 */
public class LeftMenuAdapter extends RecyclerView.Adapter<LeftMenuAdapter.Holder> {
    private Activity activity;
    private List<LeftDialogInfo> items;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public LeftMenuAdapter(Activity activity, List<LeftDialogInfo> items) {
        this.activity = activity;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row layout id comes from PopMenu.rowLayout, shared with the list in
        // PopMenu.MenuAdapter.
        return new Holder(LayoutInflater.from(activity).inflate(PopMenu.rowLayout(activity), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final Holder holder, int position) {
        PopMenu.bindRow(activity, holder.itemView, items, position);
        holder.itemView.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Read at click time rather than captured at bind time, so the index stays right
                // after items move; NO_POSITION during a pending layout change is skipped.
                int pos = holder.getAdapterPosition();
                if (listener != null && pos != RecyclerView.NO_POSITION) {
                    listener.onItemClick(pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows an empty menu instead of failing.
        return items == null ? 0 : items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View view) {
            super(view);
        }
    }
}
