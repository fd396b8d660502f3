/*
 * Shows a single post and its replies in a ListView. initViews finds the list, and initData builds
 * a CommunityListAdapter with null as its second argument. onReady then parses the post JSON from
 * the arguments and passes it to the adapter's showWhole.
 */
package com.ixvilia.community;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListView;

import com.ixvilia.BaseFragment;
import com.ixvilia.bean.community.Community;
import com.ixvilia.http.JsonParser;
import com.ixvilia.login.ResUtil;
import com.ixvilia.widget.StringUtil;

/**
 * One post (argument "community", the post's JSON) with all its replies, through the feed's row.
 */
public class CommunityDetailFragment extends BaseFragment {
    private ListView listView;
    private CommunityListAdapter adapter;

    @Override
    protected void initViews(View root) {
        listView = (ListView) root.findViewById(ResUtil.getResId("zz_lv_community_detail", "id", getActivity()));
    }

    @Override
    protected void initData() {
        setTitle(StringUtil.getString(getActivity(), "zz_community_detail"));
        adapter = new CommunityListAdapter(this, null);
        listView.setAdapter(adapter);
    }

    @Override
    protected void bindListeners() {
        // Deleting the post empties the list: the page goes back to the feed.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // Checked on every data change, so any change that leaves zero rows closes the
                // page, not only a deletion.
                if (adapter.getCount() == 0) {
                    goBack();
                }
            }
        });
    }

    @Override
    protected void onReady() {
        // Needs arguments carrying a "community" string before the fragment becomes ready;
        // JsonParser turns that string into a Community.
        adapter.showWhole(JsonParser.parse(getArguments().getString("community"), Community.class));
    }

    @Override
    protected int getLayoutId() {
        return ResUtil.getResId("zz_community_detail", "layout", getActivity());
    }
}
