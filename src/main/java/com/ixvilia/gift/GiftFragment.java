/*
 * Builds a screen with a server-opening list and a gift list, each fed by its own adapter over a
 * list held in this fragment. initViews finds the views by resource name, and initData sets the
 * title, shows or hides the back view by orientation and attaches both adapters to the initial
 * empty lists. onReady empties both lists and requests the service list for the current user. Only
 * when that request succeeds does it start loading gifts and hand the parsed services to their
 * adapter.
 */
package com.ixvilia.gift;

import android.view.View;
import android.widget.TextView;

import com.ixvilia.BaseFragment;
import com.ixvilia.bean.gift.GiftInfo;
import com.ixvilia.bean.gift.ServiceInfo;
import com.ixvilia.http.HttpUtil;
import com.ixvilia.http.JsonParser;
import com.ixvilia.login.ResUtil;
import com.ixvilia.widget.AppConfig;
import com.ixvilia.widget.DialogLoader;
import com.ixvilia.widget.MyListView;
import com.ixvilia.widget.OnLoadListener;
import com.ixvilia.widget.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class GiftFragment extends BaseFragment {
    private MyListView serviceList, giftList;
    private TextView serviceMeterText, emptyGiftText;
    private GiftAdapter giftAdapter;
    private ServiceAdapter serviceAdapter;
    private List<GiftInfo> gifts = new ArrayList<>();
    private ArrayList<ServiceInfo> services = new ArrayList<>();

    private void loadGifts() {
        // The load is skipped while gifts holds anything, so it runs only after onReady has
        // emptied the list or before any gifts have arrived.
        if (gifts.size() == 0) {
            DialogLoader.loadGifts(getActivity(), new OnLoadListener() {
                @Override
                public void onLoaded() {
                    // This replaces the field with a new list. The adapter built in initData keeps
                    // the old one until setGifts hands this over.
                    gifts = GiftInfo.getInstance();
                    // Nothing in this class hides the empty-gift text again once it is shown.
                    if (gifts.size() == 0)
                        emptyGiftText.setVisibility(View.VISIBLE);
                    // The null checks let a late callback run safely even if initData has not yet
                    // built the adapters.
                    if (giftAdapter != null)
                        giftAdapter.setGifts(gifts);
                }
            });
        }
    }

    @Override
    protected void initViews(View rootView) {
        serviceList = (MyListView) rootView.findViewById(ResUtil.getResId("zz_lv_service", "id", getActivity()));
        giftList = (MyListView) rootView.findViewById(ResUtil.getResId("zz_lv_gift", "id", getActivity()));
        serviceMeterText = (TextView) rootView.findViewById(ResUtil.getResId("zz_tv_service_meter", "id", getActivity()));
        emptyGiftText = (TextView) rootView.findViewById(ResUtil.getResId("zz_tv_gift_null", "id", getActivity()));
    }

    @Override
    protected void initData() {
        setTitle(StringUtil.getString(getActivity(), "zz_gift"));
        // The back view is hidden in landscape and shown otherwise.
        if (AppConfig.landscape) {
            getBackView().setVisibility(View.GONE);
        } else {
            getBackView().setVisibility(View.VISIBLE);
        }
        giftAdapter = new GiftAdapter(getActivity(), gifts);
        giftList.setAdapter(giftAdapter);
        serviceAdapter = new ServiceAdapter(getActivity(), services);
        serviceList.setAdapter(serviceAdapter);
    }

    @Override
    protected void bindListeners() {
    }

    @Override
    protected void onReady() {
        // clear empties whichever list the fields hold at that moment; after a first load, gifts
        // holds the list returned by GiftInfo.getInstance rather than the one created with the
        // fragment.
        gifts.clear();
        services.clear();
        // The user id is placed between a fixed prefix and a fixed suffix to form the request URL.
        String url = AppConfig.SERVICE_URL_PREFIX + AppConfig.userId + AppConfig.SERVICE_URL_SUFFIX;
        RequestParams params = new RequestParams(url);
        HttpUtil.request(HttpMethod.GET, getActivity(), params, false, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // Gifts are requested only after the service list arrives, so a failed service
                // request, whose handler is empty, leaves both lists empty.
                loadGifts();
                // The cast needs parseList to return an ArrayList; the fragment's field then
                // points to this new list rather than the one the adapter was built with.
                services = (ArrayList<ServiceInfo>) JsonParser.parseList(result, ServiceInfo.class);
                if (services.size() == 0) {
                    serviceMeterText.setText("开服表（暂无开服计划）");
                }
                if (serviceAdapter != null) serviceAdapter.setServices(services);
            }

            @Override
            public void onFailure(String message, int errorCode) {
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return ResUtil.getResId("zz_gift_fragment", "layout", getActivity());
    }
}
