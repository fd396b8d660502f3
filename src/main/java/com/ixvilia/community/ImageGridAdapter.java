/*
 * Feeds an image grid from a list of URL strings, inflating a fresh cell for every position and
 * loading each image through ImageLoader. Cells are square, a quarter of the screen wide, except
 * when the list holds one image, which is sized from the width/height string that ImageLoader's
 * callback reports. In editable mode each cell shows a delete button that asks
 * PublishFragment.instance to remove that position, and an empty URL becomes an add-photo cell
 * without one. currentImage and deleteButton hold the views of the cell built last, so code that
 * runs later keeps its own copy.
 */
package com.ixvilia.community;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvilia.login.ResUtil;
import com.ixvilia.widget.AppConfig;
import com.ixvilia.widget.DialogLoader;
import com.ixvilia.widget.ImageLoader;
import com.ixvilia.widget.StringUtil;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {

    private Activity activity;
    private List<String> urls;
    /**
     * Overwritten by every getView call, so it is only valid for the cell being built at that
     * moment.
     */
    private ImageView currentImage;
    private ImageView deleteButton;
    private boolean editable = false;

    public ImageGridAdapter(Activity activity, List<String> urls) {
        new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String wh = (String) msg.obj;
                ViewGroup.LayoutParams params = currentImage.getLayoutParams();
                if (getCount() == 1 && wh != null && wh.split("/").length == 2) {
                    params.width = AppConfig.screenWidth * 6 / 10;
                    params.height = Integer.parseInt(wh.split("/")[1]) * params.width
                            / Integer.parseInt(wh.split("/")[0]);
                } else {
                    params.width = AppConfig.screenWidth / 4;
                    params.height = AppConfig.screenWidth / 4;
                }
                currentImage.setLayoutParams(params);
                if (StringUtil.isEmpty(ImageGridAdapter.this.urls.get(msg.what))) {
                    currentImage.setImageResource(ResUtil.getResId("zz_add_photo", "mipmap",
                            ImageGridAdapter.this.activity));
                    deleteButton.setVisibility(View.GONE);
                } else {
                    ImageLoader.load(currentImage, ImageGridAdapter.this.urls.get(msg.what), false);
                }
            }
        };
        this.urls = urls;
        this.activity = activity;
    }

    public void setUrls(List<String> urls) {
        this.urls = urls;
        notifyDataSetChanged();
    }

    /**
     * Cells pick this up only when getView runs again; it does not refresh the grid by itself.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        try {
            // convertView is never reused, so each call inflates a new cell.
            view = LayoutInflater.from(activity).inflate(
                    ResUtil.getResId("zz_community_grid_adapter", "layout", activity), null);
        } catch (Exception e) {
            // If inflation fails, the old view, which may be null, is handed back.
            return convertView;
        }
        try {
            currentImage = (ImageView) view.findViewById(ResUtil.getResId("zz_img_community",
                    "id", activity));
            deleteButton = (ImageView) view.findViewById(ResUtil.getResId("zz_img_delete",
                    "id", activity));
            if (editable) {
                deleteButton.setVisibility(View.VISIBLE);
            } else {
                deleteButton.setVisibility(View.GONE);
            }
            // An empty URL shows the add-photo placeholder only in editable mode; when not
            // editable it falls through to the loading branches.
            if (StringUtil.isEmpty(urls.get(position)) && editable) {
                ViewGroup.LayoutParams params = currentImage.getLayoutParams();
                params.width = AppConfig.screenWidth / 4;
                params.height = AppConfig.screenWidth / 4;
                currentImage.setLayoutParams(params);
                currentImage.setImageResource(ResUtil.getResId("zz_add_photo", "mipmap",
                        activity));
                deleteButton.setVisibility(View.GONE);
            } else if (urls.size() == 1) {
                // 单张图片按宽高比显示
                final ImageView image = currentImage;
                ImageLoader.load(currentImage, urls.get(position), false, new DialogLoader.DialogCallback() {
                    
                    @Override
                    public void onResult(String wh) {
                        ViewGroup.LayoutParams params = image.getLayoutParams();
                        // wh is split as width/height. Example: a 1080 px screen and "800/600"
                        // give width 648 and height 600 * 648 / 800 = 486; anything not in two
                        // parts falls back to a 270 px square.
                        if (wh != null && wh.split("/").length == 2) {
                            params.width = AppConfig.screenWidth * 6 / 10;
                            params.height = Integer.parseInt(wh.split("/")[1]) * params.width
                                    / Integer.parseInt(wh.split("/")[0]);
                        } else {
                            params.width = AppConfig.screenWidth / 4;
                            params.height = AppConfig.screenWidth / 4;
                        }
                        image.setLayoutParams(params);
                        // The image is loaded again once the view has its final size.
                        ImageLoader.load(image, urls.get(position), false);
                    }
                });
            } else {
                ViewGroup.LayoutParams params = currentImage.getLayoutParams();
                params.width = AppConfig.screenWidth / 4;
                params.height = AppConfig.screenWidth / 4;
                currentImage.setLayoutParams(params);
                ImageLoader.load(currentImage, urls.get(position), false);
            }
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete goes to the static PublishFragment instance, and nothing happens
                    // when none is set.
                    PublishFragment pf = PublishFragment.instance;
                    if (pf != null) {
                        pf.removeImage(position);
                    }
                }
            });
        } catch (Exception ex) {
            // A failure after inflation returns the partly bound cell.
            return view;
        }
        return view;
    }
}
