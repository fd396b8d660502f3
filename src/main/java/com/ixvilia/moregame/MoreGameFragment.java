/*
 * Shows two lists of games, new and recommended, fetched in one GET request from the more-games
 * URL, plus a start-game button and a back button. The overrides split the work: initViews finds
 * the views, initData sets the back view's visibility, bindListeners wires the buttons, and
 * onReady sends the request. Only when the answer parses does bindAdapters attach a
 * GameListAdapter to each list, so both lists stay without an adapter until then, and stay that
 * way after a failure.
 */
package com.ixvilia.moregame;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixvilia.BaseFragment;
import com.ixvilia.bean.GameInfo;
import com.ixvilia.http.HttpUtil;
import com.ixvilia.http.JsonParser;
import com.ixvilia.login.ResUtil;
import com.ixvilia.widget.AppConfig;
import com.ixvilia.widget.ClickListener;
import com.ixvilia.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class MoreGameFragment extends BaseFragment{

    private Button startButton;
    private ImageView backButton;
    private GameListAdapter newAdapter,recommendAdapter;
    private List<GameInfo> newGames,recommendGames;
    private MyListView biwanList,remenList;

    /**
     * Both lists start empty, so they are never null before the request returns.
     */
    public MoreGameFragment() {
        newGames = new ArrayList<GameInfo>();
        recommendGames = new ArrayList<GameInfo>();
    }

    //绑定数据
    private void bindAdapters() {
        // New adapters are built here rather than updated, because onSuccess replaces the list
        // fields with freshly parsed lists that older adapters would not see.
        newAdapter = new GameListAdapter(getActivity(), newGames);
        biwanList.setAdapter(newAdapter);
        recommendAdapter = new GameListAdapter(getActivity(), recommendGames);
        remenList.setAdapter(recommendAdapter);
    }

    @Override
    protected void initViews(View view) {
        biwanList = view.findViewById(ResUtil.getResId("zz_lv_biwan_game", "id", getActivity()));
        remenList = view.findViewById(ResUtil.getResId("zz_lv_remen_game", "id", getActivity()));
        startButton = (Button) view.findViewById(ResUtil.getResId("zz_btn_start_game", "id", getActivity()));
        backButton = (ImageView) view.findViewById(ResUtil.getResId("zz_img_back", "id", getActivity()));
    }

    @Override
    protected void initData() {
        // The back view is hidden in the landscape user centre.
        if (AppConfig.landscape) getBackView().setVisibility(View.GONE);
        else getBackView().setVisibility(View.VISIBLE);
    }

    @Override
    protected void bindListeners() {
        //开始游戏
        startButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                // Opens the configured start-game URL, always with screen type "2".
                ResUtil.openWebGame(getActivity(), AppConfig.startGameUrl, "", "TAG_MOREGAME", "2");

            }
        });
        backButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                goBack();
            }
        });
    }

    @Override
    protected void onReady() {
        RequestParams params = new RequestParams(AppConfig.moreGameListUrl);
        HttpUtil.request(HttpMethod.GET, getActivity(), params, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Both keys must hold strings; if either is missing, getString throws before
                    // bindAdapters and neither list gets an adapter.
                    newGames = JsonParser.parseList(jsonObject.getString("new_games"), GameInfo.class);
                    recommendGames = JsonParser.parseList(jsonObject.getString("recommend_games"), GameInfo.class);
                    bindAdapters();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg, int status_code) {

            }
        });


    }

    @Override
    protected int getLayoutId() {
        return ResUtil.getResId("zz_more_fragment", "layout", getActivity());
    }

}
