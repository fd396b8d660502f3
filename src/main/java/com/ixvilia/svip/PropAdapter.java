/*
 * Turns a list of SvipInfo.PacketItemInfo props into grid cells that show each prop's quantity,
 * its name and an icon loaded from its material URL. SvipPacketAdapter creates one of these for
 * each packet's prop list. Cells are recycled through PropViewHolder, so resource lookups by name
 * happen only when a cell is inflated.
 */
package com.ixvilia.svip;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvilia.bean.SvipInfo;
import com.ixvilia.login.ResUtil;
import com.ixvilia.widget.AppConfig;
import com.ixvilia.widget.ImageLoader;
import com.ixvilia.widget.StringUtil;

import java.util.List;

public class PropAdapter extends BaseAdapter {

    private Activity activity;

    private List<SvipInfo.PacketItemInfo> props;

    public PropAdapter(Activity activity, List<SvipInfo.PacketItemInfo> props) {
        this.activity = activity;
        this.props = props;
    }

    @Override
    public int getCount() {
        return props.size();
    }

    @Override
    public Object getItem(int position) {
        return props.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PropViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(ResUtil.getResId("zz_svip_adapter_gv", "layout", activity), null);
            holder = new PropViewHolder();
            holder.icon = (ImageView) convertView.findViewById(ResUtil.getResId("zz_img_packet", "id", activity));
            holder.numText = (TextView) convertView.findViewById(ResUtil.getResId("zz_tv_packet_num", "id", activity));
            holder.nameText = (TextView) convertView.findViewById(ResUtil.getResId("zz_tv_packet_name", "id", activity));
            convertView.setTag(holder);
        } else {
            holder = (PropViewHolder) convertView.getTag();
        }
        // Concatenating with "" turns the count into text, so setText shows the number instead of
        // treating an int as a string resource id.
        holder.numText.setText(props.get(position).getProp_num() + "");
        String name=props.get(position).getProp_name();
        holder.nameText.setText(name);
        // The name is fitted to a width of a third of the screen minus 20dp. Example: on a
        // 1080-pixel-wide screen where dpToPx turns 20dp into 60, the limit is 1080/3 - 60 = 300.
        StringUtil.setTextFitWidth(holder.nameText, AppConfig.screenWidth / 3 - StringUtil.dpToPx(activity, 20.0F), name);
        // The material URL passes through StringUtil.formatUrl before ImageLoader loads it into
        // the icon.
        ImageLoader.load(holder.icon, StringUtil.formatUrl(props.get(position).getMaterial_url()), false);
        return convertView;
    }

    class PropViewHolder {
        ImageView icon;
        TextView numText, nameText;
    }
}
