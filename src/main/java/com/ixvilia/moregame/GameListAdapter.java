/*
 * Fills a list of game rows from a caller-supplied GameInfo list, showing each game's name,
 * category, description and logo, with a start button per row. getView reuses recycled row views
 * through a ViewHolder stored in the view's tag, so the resource lookups run only when a row is
 * first inflated. The start button opens the game's web entry when one is set. Otherwise it tries
 * to launch the installed app by package name and falls back to that package's market page.
 */
package com.ixvilia.moregame;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvilia.bean.GameInfo;
import com.ixvilia.login.ResUtil;
import com.ixvilia.widget.ImageLoader;
import com.ixvilia.widget.Logger;
import com.ixvilia.widget.StringUtil;

import java.util.List;

public class GameListAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Read live on every call and never copied, so the count and rows follow whatever the caller's
     * list holds.
     */
    private List<GameInfo> games;

    public GameListAdapter(Activity activity, List<GameInfo> games) {
        this.activity = activity;
        this.games = games;
    }

    @Override
    public int getCount() {
        return games.size();
    }

    @Override
    public Object getItem(int i) {
        return games.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are just positions, so they are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A null convertView means there is no recycled row, so a new one is inflated and its
        // child views are looked up once; a recycled row brings its holder back through getTag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(ResUtil.getResId("zz_more_adapter", "layout", activity), null);
            holder = new ViewHolder();
            holder.logo = (ImageView) convertView.findViewById(ResUtil.getResId("zz_img_game_logo", "id", activity));
            holder.name = (TextView) convertView.findViewById(ResUtil.getResId("zz_tv_game_name", "id", activity));
            holder.tag = (TextView) convertView.findViewById(ResUtil.getResId("zz_tv_game_tag", "id", activity));
            holder.content = (TextView) convertView.findViewById(ResUtil.getResId("zz_tv_game_content", "id", activity));
            holder.startButton = (Button) convertView.findViewById(ResUtil.getResId("zz_btn_start_game", "id", activity));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        Logger.log("game", position + ":" + games.get(position).toString());

        holder.name.setText(games.get(position).getName());
        holder.tag.setText(games.get(position).getGame_category_name());
        holder.content.setText(games.get(position).getGame_description());
        ImageLoader.load(holder.logo, games.get(position).getGame_home_list_logo_url(), 10);
        //点击
        holder.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a web entry URL the game is treated as an installed app.
                if(StringUtil.isEmpty(games.get(position).getGame_enter_game_url())){
                    try {

                        PackageManager packageManager = activity.getPackageManager();
                        Intent intent = packageManager.getLaunchIntentForPackage(games.get(position).getPackage_name());
                        activity.startActivity(intent);

                    }catch (Exception e){
                        Uri uri = Uri.parse("market://details?id=" + games.get(position).getPackage_name());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        activity.startActivity(intent);
                    }

                }else ResUtil.openWebGame(activity, games.get(position).getGame_enter_game_url(), "", "TAG_MOREGAME",StringUtil.valueOf(games.get(position).getGame_screen_type()).equals("1")?"1":"2");
            }
        });

        return convertView;
    }

    class ViewHolder {
        ImageView logo;
        TextView name;
        TextView tag;
        TextView content;
        Button startButton;
    }
}
