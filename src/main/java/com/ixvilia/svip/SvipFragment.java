/*
 * Shows the SVIP screen. Two separate GET requests fetch the reward packet list and the contact
 * numbers. The packet list is drawn by SvipPacketAdapter, which calls back into contactService
 * when a packet's button is pressed. Users whose total paid amount in SetUpInfo is below 1000 see
 * the contact button greyed out and disabled. contactService reads qqNumber and wxNumber, which
 * stay unset until the contacts request succeeds.
 */
package com.ixvilia.svip;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixvilia.BaseFragment;
import com.ixvilia.bean.SvipInfo;
import com.ixvilia.bean.set.SetUpInfo;
import com.ixvilia.dialog.JoinGroupDialog;
import com.ixvilia.http.HttpUtil;
import com.ixvilia.http.JsonParser;
import com.ixvilia.login.ResUtil;
import com.ixvilia.widget.AppConfig;
import com.ixvilia.widget.ClickListener;
import com.ixvilia.widget.MyListView;
import com.ixvilia.widget.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class SvipFragment extends BaseFragment {
    private MyListView packetList;
    private Button contactButton;
    private ImageView backButton;
    private List<SvipInfo> packets = new ArrayList<>();
    private SvipPacketAdapter adapter;
    private String qqNumber, wxNumber;

    @Override
    protected void initViews(View view) {
        packetList = (MyListView) view.findViewById(ResUtil.getResId("zz_lv_svip_packet", "id", getActivity()));
        contactButton = (Button) view.findViewById(ResUtil.getResId("zz_btn_qq_friend", "id", getActivity()));
        backButton = (ImageView) view.findViewById(ResUtil.getResId("zz_img_back", "id", getActivity()));
    }

    @Override
    protected void initData() {
        setRightText(StringUtil.getString(getActivity(), "zz_svip_kefu"));
        if (AppConfig.landscape) {
            getRightButton().setVisibility(View.GONE);
        } else {
            getRightButton().setVisibility(View.VISIBLE);
        }
        // This is the same threshold SvipPacketAdapter applies to each packet's button, so both
        // ways of contacting service are disabled together. Example: a total of 999 disables the
        // button, while 1000 leaves it as laid out.
        if (SetUpInfo.getInstance().getTotal_pay_money() < 1000) {
            contactButton.setClickable(false);
            contactButton.setEnabled(false);
            contactButton.setBackgroundResource(ResUtil.getResId("zz_btn_huise_normal", "drawable", getActivity()));
        }
    }

    @Override
    protected void bindListeners() {
        contactButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                contactService();
            }
        });
        backButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                goBack();
            }
        });
    }

    @Override
    protected void onReady() {
        // The list is reset before the request, and on success it is replaced by the parsed list
        // with a new adapter, so each onReady call rebuilds the list instead of adding to it.
        packets = new ArrayList<>();
        RequestParams svipParams = new RequestParams(AppConfig.apiBaseUrl + AppConfig.apiVersion + AppConfig.svipPath);
        HttpUtil.request(HttpMethod.GET, getActivity(), svipParams, false, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                packets = JsonParser.parseList(result, SvipInfo.class);
                adapter = new SvipPacketAdapter(SvipFragment.this, packets);
                packetList.setAdapter(adapter);
            }

            // On failure the list view keeps whatever adapter it already had, or none on a first
            // load.
            @Override
            public void onFailure(String message, int errorCode) {

            }
        });
        // The contacts request starts immediately instead of waiting for the packet response, so
        // the two requests run independently and can finish in either order.
        loadContacts();
    }

    private void loadContacts() {
        RequestParams contactParams = new RequestParams(AppConfig.apiBaseUrl + AppConfig.apiVersion + AppConfig.contactPath);
        HttpUtil.request(HttpMethod.GET, getActivity(), contactParams, false, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // getString throws when a key is missing. A reply without "qq" leaves both numbers
                // unset, and a reply with "qq" but no "wx" sets only qqNumber.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    qqNumber = jsonObject.getString("qq");
                    wxNumber = jsonObject.getString("wx");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(String message, int errorCode) {

            }
        });
    }

    @Override
    protected int getLayoutId() {
        return ResUtil.getResId("zz_svip_fragment", "layout", getActivity());
    }

    /**
     * A non-empty wxNumber always wins and opens a JoinGroupDialog. qqNumber is only a fallback,
     * and it is copied to the clipboard without any dialog being shown here.
     */
    public void contactService() {
        if (!StringUtil.isEmpty(wxNumber)) {
            new JoinGroupDialog(getActivity(), wxNumber, 2).show();
            return;
        }
        if (!StringUtil.isEmpty(qqNumber)) {
            StringUtil.copyToClipboard(getActivity(), qqNumber);
        }

    }
}
