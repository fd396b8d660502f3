/*
 * Posts new content to the community. paths holds picked image paths with an empty string always
 * last as the add slot, and onActivityResult inserts new images before that slot. The send button
 * starts a chain of upload calls, one image at a time, then send posts JSON with the text, the
 * uploaded urls and the game id. The static instance points to the live fragment from initData
 * until its own onDestroy, so other code can reach it, for example to call removeImage.
 */
package com.ixvilia.community;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.ixvilia.BaseFragment;
import com.ixvilia.SdkManager;
import com.ixvilia.http.HttpUtil;
import com.ixvilia.http.JsonParser;
import com.ixvilia.login.ResUtil;
import com.ixvilia.widget.AppConfig;
import com.ixvilia.widget.ClickListener;
import com.ixvilia.widget.DialogLoader;
import com.ixvilia.widget.ImageLoader;
import com.ixvilia.widget.MyGridView;
import com.ixvilia.widget.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

/**
 * New post: text and picked images. On send the images are uploaded one by one, then the post is
 * sent and the page goes back to the feed. The empty last path is the add-photo slot.
 */
public class PublishFragment extends BaseFragment {
    /**
     * Static handle to the fragment now shown; null before initData and after its onDestroy.
     */
    public static PublishFragment instance;
    /**
     * Request code that onActivityResult matches to recognise the picker's result.
     */
    private static final int REQUEST_IMAGE_PICK = 103;
    private EditText contentEdit;
    private MyGridView imageGrid;
    private ImageGridAdapter gridAdapter;
    private List<String> paths = new ArrayList<String>();

    @Override
    protected void initViews(View root) {
        contentEdit = (EditText) root.findViewById(ResUtil.getResId("zz_et_publish_content", "id", getActivity()));
        imageGrid = (MyGridView) root.findViewById(ResUtil.getResId("zz_gv_publish_img", "id", getActivity()));
    }

    @Override
    protected void initData() {
        instance = this;
        setTitle(StringUtil.getString(getActivity(), "zz_community_publish"));
        // Cleared and reseeded with "" so a rebuilt view starts with only the add slot. The same
        // list object goes to the adapter below, and later edits are followed by
        // notifyDataSetChanged.
        paths.clear();
        paths.add("");
        gridAdapter = new ImageGridAdapter(getActivity(), paths);
        gridAdapter.setEditable(true);
        imageGrid.setAdapter(gridAdapter);
    }

    @Override
    protected void bindListeners() {
        imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the empty add slot opens the image picker; taps on picked images do nothing
                // here.
                if (StringUtil.isEmpty(paths.get(position))) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUEST_IMAGE_PICK);
                }
            }
        });
        setRightText(StringUtil.getString(getActivity(), "zz_publish")).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // Rejects a post with no text and no images: a size of 1 means only the add slot
                // remains.
                if (StringUtil.isEmpty(contentEdit.getText().toString()) && paths.size() == 1) {
                    SdkManager.getInstance().showToast(StringUtil.getString(getActivity(), "zz_publish_empty"));
                    return;
                }
                // Starts the upload chain at index 0 with an empty url list.
                upload(0, new ArrayList<String>());
            }
        });
    }

    @Override
    protected void onReady() {
    }

    @Override
    protected int getLayoutId() {
        return ResUtil.getResId("zz_community_publish", "layout", getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_IMAGE_PICK && resultCode == Activity.RESULT_OK) {
            String path = ImageLoader.getImagePath(data, getActivity());
            if (!StringUtil.isEmpty(path)) {
                // Inserting at size minus one keeps the add slot last: ["a",""] plus "b" becomes
                // ["a","b",""].
                paths.add(paths.size() - 1, path);
                gridAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * position indexes paths directly, so it must point at a picked image, not the final add slot,
     * for the slot to stay last.
     */
    public void removeImage(int position) {
        paths.remove(position);
        gridAdapter.notifyDataSetChanged();
    }

    /** Uploads paths[i..] (the add slot excluded), collecting their urls, then sends the post. */
    private void upload(final int i, final List<String> urls) {
        // The add slot is the last index, so reaching it means every real image is done. With
        // ["a","b",""], upload(0) and upload(1) each upload one image and upload(2) sends two
        // urls. With no images it sends at once.
        if (i >= paths.size() - 1) {
            send(urls);
            return;
        }
        DialogLoader.uploadImage(getActivity(), paths.get(i), new DialogLoader.DialogCallback() {
            @Override
            public void onResult(String url) {
                // The next upload starts only inside this callback, so images go one at a time and
                // urls keep the order of paths.
                urls.add(url);
                upload(i + 1, urls);
            }
        });
    }

    private void send(List<String> urls) {
        // The text, url list and game id become one JSON body, posted to the community base url.
        Map<String, Object> body = new HashMap<>();
        body.put("content", contentEdit.getText().toString());
        body.put("imgs", urls);
        body.put("game_id", AppConfig.gameId);
        RequestParams params = new RequestParams(AppConfig.communityBaseUrl);
        params.setBodyContent(JsonParser.toJson(body));
        HttpUtil.request(HttpMethod.POST, getActivity(), params, true, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                SdkManager.getInstance().showToast(StringUtil.getString(getActivity(), "zz_publish_done"));
                // The page returns to the feed only after the request reports success.
                goBack();
            }

            @Override
            public void onFailure(String error, int responseCode) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared only when it still points here, so destroying an older page never wipes a newer
        // page's reference.
        if (instance == this) {
            instance = null;
        }
    }
}
