/*
 * Shows a list of gifts, each row with a title, a description and one action button whose label
 * and click action depend on the gift's category. A category 0 click opens a JoinGroupDialog with
 * the gift's cached group. If no group is cached yet, loadGroup fetches it, stores it on the gift
 * and then opens the dialog. A category 2 click hands the group to StringUtil.joinQqGroup, and any
 * other category opens a WechatGiftDialog. The adapter reads the list it was given by reference,
 * and setGifts replaces that list and redraws the rows.
 */
package com.ixvilia.gift;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixvilia.bean.gift.GiftInfo;
import com.ixvilia.dialog.JoinGroupDialog;
import com.ixvilia.http.HttpUtil;
import com.ixvilia.login.ResUtil;
import com.ixvilia.widget.AppConfig;
import com.ixvilia.widget.StringUtil;

import java.util.List;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class GiftAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * May be null, which getCount treats as no rows; it is read directly, not copied, so changes
     * made by whoever owns the list appear on the next redraw.
     */
    private List<GiftInfo> gifts;

    public GiftAdapter(Activity activity, List<GiftInfo> gifts) {
        this.activity = activity;
        this.gifts = gifts;
    }

    // Fetches the group of a gift, stores it on the item and shows it in a dialog.
    private void loadGroup(int id, final GiftInfo gift) {
        // The gift id is appended as text to the base URL, so id 7 requests GIFT_GROUP_URL
        // followed by "7".
        RequestParams params = new RequestParams(AppConfig.GIFT_GROUP_URL + id);
        HttpUtil.request(HttpMethod.GET, activity, params, false, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // Caches the group on the clicked gift itself, not on what setGifts may since have put
                // at its position, so a later click on it can skip the request.
                gift.setQq_group(result);
                new JoinGroupDialog(activity, result, 1).show();
            }

            // Nothing is cached or shown on failure, so the gift keeps an empty group and the next
            // click sends the request again.
            @Override
            public void onFailure(String message, int errorCode) {

            }
        });
    }

    /**
     * Any exception from swapping the list or notifying the view is swallowed, so a failed refresh
     * leaves the rows as they were.
     */
    public void setGifts(List<GiftInfo> gifts) {
        try {
            this.gifts = gifts;
            notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }

    @Override
    public int getCount() {
        return gifts == null ? 0 : gifts.size();
    }

    @Override
    public Object getItem(int position) {
        return gifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they name a different gift whenever setGifts changes the
        // list.
        return position;
    }

    /**
     * Shared by every getView call and only meaningful while one call runs; the click listener
     * captures the gift, not this holder.
     */
    GiftViewHolder currentHolder = null;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Any exception while binding is swallowed, so a row can be left partly filled rather than
        // crashing the list.
        try {
            if (convertView != null) {
                // A recycled row already carries the holder stored as its tag when it was first
                // inflated, so the id lookups below run once per row view.
                currentHolder = (GiftViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(activity).inflate(ResUtil.getResId("zz_gift_fragment_item", "layout", activity), parent, false);
                currentHolder = new GiftViewHolder();
                currentHolder.titleView = (TextView) convertView.findViewById(ResUtil.getResId("zz_tv_gift_title", "id", activity));
                currentHolder.contentView = (TextView) convertView.findViewById(ResUtil.getResId("zz_tv_gift_content", "id", activity));
                currentHolder.actionButton = (Button) convertView.findViewById(ResUtil.getResId("zz_tv_gift_btn", "id", activity));
                convertView.setTag(currentHolder);
            }
            final GiftInfo gift = gifts.get(position);
            currentHolder.titleView.setText(gift.getName());
            currentHolder.contentView.setText(gift.getDescription());
            // Category 2 gets the first label, category 1 the second, and every other value, 0
            // included, gets the third.
            currentHolder.actionButton.setText(gift.getCategory() == 2 ? "加群" : gift.getCategory() == 1 ? "关注" : "领取");

            // A new listener is set on every bind, replacing the one left from the row's previous
            // gift, so a recycled row acts on the gift it now shows.
            currentHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Dialog dialog;
                    if (gift.getCategory() == 0) {
                        // Group not known yet: fetch it first
                        if (StringUtil.isEmpty(gift.getQq_group())) {
                            loadGroup(gift.getId(), gift);
                            return;
                        }
                        dialog = new JoinGroupDialog(activity, gift.getQq_group(), 1);
                    } else if (gift.getCategory() == 2) {
                        // Unlike category 0, this passes the stored group on without checking it
                        // or fetching it.
                        StringUtil.joinQqGroup(activity, gift.getQq_group());
                        return;
                    } else {
                        // Reached for category 1 and for any category other than 0 and 2.
                        dialog = new WechatGiftDialog(activity);
                    }
                    dialog.show();
                }
            });
        } catch (Exception ignored) {
        }
        return convertView;
    }

    class GiftViewHolder {
        private TextView titleView, contentView;
        private Button actionButton;
    }
}
