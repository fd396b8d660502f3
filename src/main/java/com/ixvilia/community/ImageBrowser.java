/*
 * All the work happens in the constructor. It builds a full-screen Dialog and gives its ViewPager
 * an adapter that makes one ImageView per url on demand. It keeps an "n/total" label in step with
 * the selected page, jumps to the requested page and shows the dialog. The constructor keeps no
 * fields; the dialog, pager and listeners hold what they need.
 */
package com.ixvilia.community;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixvilia.login.ResUtil;
import com.ixvilia.widget.HackyViewPager;
import com.ixvilia.widget.ImageLoader;

import java.util.List;

/**
 * Full-screen pages of a post's images, opened at the tapped one; a tap on an image closes it.
 */
public class ImageBrowser {

    /**
     * position is the 0-based index of the image to open first.
     */
    public ImageBrowser(final Activity activity, final List<String> urls, int position) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(ResUtil.getResId("zz_community_browser", "layout", activity));
        HackyViewPager pager = (HackyViewPager) dialog.findViewById(ResUtil.getResId("zz_vp_browser", "id", activity));
        final TextView index = (TextView) dialog.findViewById(ResUtil.getResId("zz_tv_browser_index", "id", activity));
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page object is the view itself, so identity decides the match.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView image = new ImageView(activity);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                ImageLoader.load(image, urls.get(position), false);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // Drops pages the pager no longer keeps, so only the views near the current page
                // stay attached.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Pages are 0-based and the label is 1-based: position 2 of 5 urls shows "3/5".
                index.setText((position + 1) + "/" + urls.size());
            }
        });
        // The label is also set by hand below, because moving a fresh pager to page 0 fires no
        // page-selected event.
        pager.setCurrentItem(position);
        index.setText((position + 1) + "/" + urls.size());
        dialog.show();
    }
}
