/*
 * Shows the server-opening schedule as a vertical timeline, with one row per ServiceInfo. The
 * date, time and server number are cut from fixed character ranges of open_time. Lines above the
 * first row and below the last are hidden. A row whose date equals the device's current date is
 * labelled with a fixed word, drawn in blue and given another icon. setServices replaces the list
 * and redraws the rows.
 */
package com.ixvilia.gift;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvilia.bean.gift.ServiceInfo;
import com.ixvilia.login.ResUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ServiceAdapter extends BaseAdapter {
    private Context context;
    private List<ServiceInfo> services;

    /**
     * Takes the list by reference; passing null simply gives zero rows through getCount.
     */
    public void setServices(List<ServiceInfo> services) {
        this.services = services;
        notifyDataSetChanged();
    }

    public ServiceAdapter(Context context, List<ServiceInfo> services) {
        this.context = context;
        this.services = services;
    }

    @Override
    public int getCount() {
        return services == null ? 0 : services.size();
    }

    @Override
    public Object getItem(int position) {
        return services.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only valid within a single getView call, since every bind overwrites it.
     */
    ServiceViewHolder currentHolder = null;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception is swallowed; for example, an open_time shorter than 16 characters throws
        // inside substring and leaves the row partly bound.
        try {
            if (convertView != null) {
                currentHolder = (ServiceViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(ResUtil.getResId("zz_gift_fragment_service_item", "layout", context), parent, false);
                currentHolder = new ServiceViewHolder();
                currentHolder.dateText = (TextView) convertView.findViewById(ResUtil.getResId("zz_tv_riqi", "id", context));
                currentHolder.timeText = (TextView) convertView.findViewById(ResUtil.getResId("zz_tv_shijian", "id", context));
                currentHolder.serialText = (TextView) convertView.findViewById(ResUtil.getResId("zz_tv_service", "id", context));
                currentHolder.iconView = (ImageView) convertView.findViewById(ResUtil.getResId("zz_img_service", "id", context));
                currentHolder.topLine = convertView.findViewById(ResUtil.getResId("zz_v_service_top", "id", context));
                currentHolder.bottomLine = convertView.findViewById(ResUtil.getResId("zz_v_service_bottom", "id", context));
                convertView.setTag(currentHolder);
            }
            final ServiceInfo service = services.get(position);
            // For a value shaped like yyyy-MM-dd HH:mm:ss, characters 5 to 10 give MM-dd and
            // characters 11 to 16 give HH:mm.
            currentHolder.dateText.setText(service.getOpen_time().substring(5, 10));
            currentHolder.timeText.setText(service.getOpen_time().substring(11, 16));
            currentHolder.serialText.setText(service.getSerial_num() + "服");
            // Both lines are reset first because a recycled row may have had one hidden at its
            // previous position.
            currentHolder.topLine.setVisibility(View.VISIBLE);
            currentHolder.bottomLine.setVisibility(View.VISIBLE);
            // Hide the connecting line above the first and below the last entry
            if (position == 0) {
                currentHolder.topLine.setVisibility(View.INVISIBLE);
            }
            // In a one-item list this and the check above both apply, so both lines end up hidden.
            if (position == services.size() - 1) {
                currentHolder.bottomLine.setVisibility(View.INVISIBLE);
            }
            // Today's date is formatted in the device's default time zone and compared as text
            // with the first ten characters of open_time, the yyyy-MM-dd part.
            String nowString = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            String openString = service.getOpen_time().substring(0, 10);
            if (nowString.equals(openString)) {
                currentHolder.dateText.setText("今天");
                currentHolder.dateText.setTextColor(context.getResources().getColor(ResUtil.getResId("zz_blue", "color", context)));
                currentHolder.timeText.setTextColor(context.getResources().getColor(ResUtil.getResId("zz_blue", "color", context)));
                currentHolder.serialText.setTextColor(context.getResources().getColor(ResUtil.getResId("zz_blue", "color", context)));
                currentHolder.iconView.setImageResource(ResUtil.getResId("zz_service_meter", "mipmap", context));
            } else {
                currentHolder.dateText.setText(service.getOpen_time().substring(5, 10));
                // Both branches set the colours and the icon, so a recycled row that was
                // highlighted as today gets its normal look back.
                currentHolder.dateText.setTextColor(context.getResources().getColor(ResUtil.getResId("zz_toumin4", "color", context)));
                currentHolder.timeText.setTextColor(context.getResources().getColor(ResUtil.getResId("zz_toumin4", "color", context)));
                currentHolder.serialText.setTextColor(context.getResources().getColor(ResUtil.getResId("zz_toumin4", "color", context)));
                currentHolder.iconView.setImageResource(ResUtil.getResId("zz_un_service", "drawable", context));
            }
        } catch (Exception ignored) {

        }
        return convertView;
    }

    class ServiceViewHolder {
        private TextView dateText, timeText, serialText;
        private ImageView iconView;
        private View topLine, bottomLine;
    }
}
