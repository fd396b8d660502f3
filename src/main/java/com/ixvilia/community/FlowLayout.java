/*
 * Horizontal LinearLayout of avatar ImageViews. setShowUrlNum and setSpWidth set the limit and
 * spacing, then setAllUrls rebuilds every child from a url list.
 */
package com.ixvilia.community;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixvilia.widget.ImageLoader;
import com.ixvilia.widget.StringUtil;

import java.util.List;

/**
 * A row of round avatars, at most showUrlNum of them, spaced spWidth dp apart (a negative spacing
 * overlaps them).
 */
public class FlowLayout extends LinearLayout {
    /**
     * Default limit shows every url in the list.
     */
    private int showUrlNum = Integer.MAX_VALUE;
    private int spWidth = 0;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Neither setter redraws, so both must be called before setAllUrls to take effect.
     */
    public void setShowUrlNum(int showUrlNum) {
        this.showUrlNum = showUrlNum;
    }

    public void setSpWidth(int spWidth) {
        this.spWidth = spWidth;
    }

    public void setAllUrls(List<String> urls) {
        // Old avatars are removed first, so a second call replaces rather than appends.
        removeAllViews();
        int size = StringUtil.dpToPx(getContext(), 24.0F);
        // Stops at the shorter of the list and the limit: 5 urls with showUrlNum 3 give 3 avatars,
        // each a 24 dp square.
        for (int i = 0; i < urls.size() && i < showUrlNum; i++) {
            ImageView head = new ImageView(getContext());
            head.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams params = new LayoutParams(size, size);
            // The first avatar gets no left margin, so spacing only falls between avatars.
            params.leftMargin = i == 0 ? 0 : StringUtil.dpToPx(getContext(), spWidth);
            addView(head, params);
            ImageLoader.load(head, urls.get(i), true);
        }
    }
}
