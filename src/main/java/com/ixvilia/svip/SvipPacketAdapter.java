/*
 * Draws each SvipInfo packet as a row with a title built from its top-up threshold, a receive
 * button and a nested grid of its props. The grid is backed by a fresh PropAdapter. Every row's
 * button forwards to SvipFragment.contactService. The adapter keeps the fragment both for that
 * callback and for the Activity it needs to inflate layouts and resolve resources. Rows are
 * recycled through PacketViewHolder.
 */
package com.ixvilia.svip;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixvilia.bean.SvipInfo;
import com.ixvilia.bean.set.SetUpInfo;
import com.ixvilia.login.ResUtil;
import com.ixvilia.widget.MyGridView;

import java.util.List;

public class SvipPacketAdapter extends BaseAdapter {

    private List<SvipInfo> packets;
    private SvipFragment fragment;

    public SvipPacketAdapter(SvipFragment fragment, List<SvipInfo> packets) {
        this.fragment = fragment;
        this.packets = packets;
    }

    @Override
    public int getCount() {
        return packets.size();
    }

    @Override
    public Object getItem(int position) {
        return packets.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PacketViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(fragment.getActivity()).inflate(ResUtil.getResId("zz_svip_adapter_lv", "layout", fragment.getActivity()), null);
            holder = new PacketViewHolder();

            holder.title = (TextView) convertView.findViewById(ResUtil.getResId("zz_tv_packet_name", "id", fragment.getActivity()));
            holder.receiveButton = (Button) convertView.findViewById(ResUtil.getResId("zz_btn_receive", "id", fragment.getActivity()));
            holder.gridView = (MyGridView) convertView.findViewById(ResUtil.getResId("zz_gv_packet", "id", fragment.getActivity()));
            convertView.setTag(holder);
        } else {
            holder = (PacketViewHolder) convertView.getTag();
        }
        SvipInfo info = packets.get(position);

        // Example: a reach_topup of 100 gives the title 累计充值100元.
        holder.title.setText("累计充值" + info.getReach_topup() + "元");
        // The blue background and the label are set on every bind, and the check below replaces
        // the background with grey when the paid total is under 1000.
        holder.receiveButton.setBackgroundResource(ResUtil.getResId("zz_blue", "color", fragment.getActivity()));
        holder.receiveButton.setText("前往领取");


        // A new PropAdapter is built on every bind, recycled rows included, so the nested grid
        // always shows the prop list for this position.
        PropAdapter adapter = new PropAdapter(fragment.getActivity(), packets.get(position).getProp_list());
        holder.gridView.setAdapter(adapter);
        // This uses the same under-1000 check as SvipFragment. setEnabled(false) is what keeps
        // clicks from reaching the listener, because setOnClickListener below makes the button
        // clickable again.
        if (SetUpInfo.getInstance().getTotal_pay_money() < 1000) {
            holder.receiveButton.setClickable(false);
            holder.receiveButton.setEnabled(false);
            holder.receiveButton.setBackgroundResource(ResUtil.getResId("zz_huise", "color", fragment.getActivity()));
        }
        holder.receiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.contactService();
            }
        });
        return convertView;
    }

    class PacketViewHolder {
        TextView title;
        Button receiveButton;
        MyGridView gridView;
    }
}
