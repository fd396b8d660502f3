/*
 * Shows the server's player groups in a list. initData builds an adapter over the groups field.
 * onReady fetches /groups, refills that same list and notifies the adapter. Each row's join button
 * opens JoinGroupDialog with that row's qq_group. The adapter reads groups directly, so the list
 * must change only together with a notifyDataSetChanged call, as the fetch callback does.
 */
package com.ixvilia.playergroup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvilia.BaseFragment;
import com.ixvilia.dialog.JoinGroupDialog;
import com.ixvilia.http.HttpUtil;
import com.ixvilia.login.ResUtil;
import com.ixvilia.widget.AppConfig;
import com.ixvilia.widget.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the player groups the server gives ({"name", "qq_group"} each); a row's button joins its
 * group through JoinGroupDialog.
 */
public class PlayerGroupFragment extends BaseFragment {
    private ListView groupList;
    private TextView emptyText;
    /**
     * Shared with the adapter and refilled by each successful fetch.
     */
    private final List<JSONObject> groups = new ArrayList<>();
    private BaseAdapter adapter;

    @Override
    protected void initViews(View view) {
        groupList = (ListView) view.findViewById(ResUtil.getResId("zz_lv_group", "id", getActivity()));
        emptyText = (TextView) view.findViewById(ResUtil.getResId("zz_tv_group_null", "id", getActivity()));
    }

    @Override
    protected void initData() {
        setTitle(StringUtil.getString(getActivity(), "zz_player_group"));
        // The back arrow is hidden in landscape and shown in portrait.
        getBackView().setVisibility(AppConfig.landscape ? View.GONE : View.VISIBLE);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return groups.size();
            }

            @Override
            public Object getItem(int position) {
                return groups.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are reused: the layout is inflated only when no old row is given, and every
                // text and listener is rebound below.
                if (convertView == null)
                    convertView = LayoutInflater.from(getActivity()).inflate(ResUtil.getResId("zz_player_group_item", "layout", getActivity()), parent, false);
                // Captured for this bind. The listener is replaced on each bind, so a reused row's
                // button joins the group it now shows.
                final String number = groups.get(position).optString("qq_group");
                ((TextView) convertView.findViewById(ResUtil.getResId("zz_tv_group_name", "id", getActivity()))).setText(groups.get(position).optString("name"));
                ((TextView) convertView.findViewById(ResUtil.getResId("zz_tv_group_number", "id", getActivity()))).setText(number);
                convertView.findViewById(ResUtil.getResId("zz_btn_join", "id", getActivity())).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new JoinGroupDialog(getActivity(), number, 1).show();
                    }
                });
                return convertView;
            }
        };
        groupList.setAdapter(adapter);
    }

    @Override
    protected void bindListeners() {
    }

    @Override
    protected void onReady() {
        // Built from apiBaseUrl and apiVersion, not the baseUrl used by the other requests here.
        RequestParams params = new RequestParams(AppConfig.apiBaseUrl + AppConfig.apiVersion + "/groups");
        HttpUtil.request(HttpMethod.GET, getActivity(), params, false, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // Cleared before parsing. A JSON error midway keeps the groups read before it, and
                // a body that is not an array leaves the list empty.
                groups.clear();
                try {
                    JSONArray array = new JSONArray(result);
                    for (int i = 0; i < array.length(); i++) groups.add(array.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The empty text follows the result; e.g. an answer of [] shows it.
                emptyText.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(String message, int errorCode) {
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return ResUtil.getResId("zz_player_group_fragment", "layout", getActivity());
    }
}
