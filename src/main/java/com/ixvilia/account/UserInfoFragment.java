/*
 * Edits the user's profile: nickname and gender through dialogs, avatar from camera or gallery, QQ
 * and WeChat binding, and copying of the account name and user id. Every edit goes through
 * updateField, which PUTs a one-key JSON body to AppConfig.userInfoUrl and, on success, writes the
 * value into the SetUpInfo singleton and refreshes the home or side-menu user info for avatar and
 * nickname. The avatar path runs takePhoto or pickImageFromGallery, then onActivityResult,
 * uploadAvatar and DialogLoader.uploadImage, whose URL becomes the face field. The head and sex
 * rows share the options list.
 */
package com.ixvilia.account;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.ixvilia.BaseFragment;
import com.ixvilia.SdkManager;
import com.ixvilia.bean.set.SetUpInfo;
import com.ixvilia.dialog.DialogListener;
import com.ixvilia.dialog.InputDialog;
import com.ixvilia.dialog.OptionDialog;
import com.ixvilia.home.LeftMenuDialog;
import com.ixvilia.home.HomeFragment;
import com.ixvilia.http.HttpUtil;
import com.ixvilia.http.JsonParser;
import com.ixvilia.login.QqLogin;
import com.ixvilia.login.ResUtil;
import com.ixvilia.login.WechatLogin;
import com.ixvilia.widget.AppConfig;
import com.ixvilia.widget.ClickListener;
import com.ixvilia.widget.DialogLoader;
import com.ixvilia.widget.ImageLoader;
import com.ixvilia.widget.NickHelper;
import com.ixvilia.widget.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class UserInfoFragment extends BaseFragment {
    private ImageView  headImage;
    private View headRow, accountRow, nickRow, sexRow, qqRow, wechatRow, userIdRow;
    private TextView sexText, nickText, accountText, userIdText;
    /**
     * Each of the two rows clears and refills this list before showOptionDialog hands it to
     * OptionDialog, and onSelected tells the two uses apart by the chosen text.
     */
    private List<String> options = new ArrayList<>();
    /**
     * Set by takePhoto; onActivityResult uploads cameraFile's path, because the camera writes to
     * that file and the result intent is not read for photos.
     */
    private Uri cameraUri;
    private File cameraFile;
    /**
     * JSON field names sent as the single key of the request body; onSuccess compares the key with
     * them to choose which SetUpInfo field to update.
     */
    private String nickNameKey = "nick_name";
    private String genderKey = "gender";
    private String faceKey = "face";


    @Override
    protected int getLayoutId() {
        return ResUtil.getResId("zz_user_fragment", "layout", getActivity());
    }

    @Override
    protected void initViews(View view) {

        headImage = view.findViewById(ResUtil.getResId("zz_img_head", "id", getActivity()));
        headRow = view.findViewById(ResUtil.getResId("zz_ll_head", "id", getActivity()));
        accountRow = view.findViewById(ResUtil.getResId("zz_ll_account", "id", getActivity()));
        nickRow = view.findViewById(ResUtil.getResId("zz_ll_nick", "id", getActivity()));
        sexRow = view.findViewById(ResUtil.getResId("zz_ll_sex", "id", getActivity()));
        qqRow = view.findViewById(ResUtil.getResId("zz_ll_qq", "id", getActivity()));
        wechatRow = view.findViewById(ResUtil.getResId("zz_ll_wechat", "id", getActivity()));
        wechatText = view.findViewById(ResUtil.getResId("zz_tv_wechat", "id", getActivity()));
        qqText = view.findViewById(ResUtil.getResId("zz_tv_qq", "id", getActivity()));
        sexText = view.findViewById(ResUtil.getResId("zz_tv_sex", "id", getActivity()));
        nickText = view.findViewById(ResUtil.getResId("zz_tv_nick", "id", getActivity()));
        accountText = view.findViewById(ResUtil.getResId("zz_tv_account", "id", getActivity()));
        userIdRow = view.findViewById(ResUtil.getResId("zz_ll_user_id", "id", getActivity()));
        userIdText = view.findViewById(ResUtil.getResId("zz_tv_user_id","id", getActivity()));
    }

    @Override
    protected void initData() {
        setTitle(StringUtil.getString(getActivity(), "zz_edit_data"));
        // The QQ row is hidden when no QQ app id is configured, and the WeChat row when either its
        // app id or its secret is empty.
        if (StringUtil.isEmpty(QqLogin.appId)) {
            qqRow.setVisibility(View.GONE);
        }
        if (StringUtil.isEmpty(WechatLogin.appId) || StringUtil.isEmpty(WechatLogin.appSecret)) {
            wechatRow.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindListeners() {
        nickRow.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                new InputDialog(getActivity(), "修改昵称", nickText.getText().toString().trim(), new DialogListener() {
                    @Override
                    public void onCancel(String text) {

                    }

                    @Override
                    public void onConfirm(String text) {
                        // The label changes at once, while SetUpInfo changes only if the request
                        // succeeds; onFailure shows SetUpInfo's values again.
                        updateField(nickNameKey, text);
                        nickText.setText(text);
                    }
                }).show();

            }
        });
        headRow.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                options.clear();
                options.add("拍照");
                options.add("相册");
                options.add("取消");
                showOptionDialog("", "");
            }
        });
        sexRow.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {

                options.clear();
                options.add("男");
                options.add("女");
                options.add("保密");
                showOptionDialog("选择性别", sexText.getText().toString());

            }
        });
        qqRow.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                // The authorization result goes to SdkManager's shared loginListener, not to this
                // fragment.
                QqLogin.authorize(getActivity(), 2, SdkManager.getInstance().loginListener);
            }
        });
        wechatRow.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                WechatLogin.authorize(getActivity(), 2, SdkManager.getInstance().loginListener);
            }
        });
        accountRow.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                // Copies the cached login name from SetUpInfo rather than the label, so the
                // not-set hint is never copied.
                StringUtil.copyToClipboard(getActivity(), SetUpInfo.getInstance().getLogin_name());
            }
        });
        userIdRow.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                StringUtil.copyToClipboard(getActivity(), AppConfig.currentUser.getUserId());
            }
        });
    }

    @Override
    protected void onReady() {
        // Fills every label from the SetUpInfo singleton. Empty values set the zz_not_set hint
        // instead of text, so the label's text is not touched. onFailure calls this again to
        // restore the labels after a failed edit.
        SetUpInfo setUpInfo = SetUpInfo.getInstance();
        if (StringUtil.isEmpty(setUpInfo.getLogin_name())) {
            accountText.setHint(getResources().getString(ResUtil.getResId("zz_not_set", "string", getActivity())));
        } else {
            accountText.setText(setUpInfo.getLogin_name());
        }
        if (StringUtil.isEmpty(setUpInfo.getNick_name())) {
            nickText.setHint(getResources().getString(ResUtil.getResId("zz_not_set", "string", getActivity())));
        } else {
            nickText.setText(setUpInfo.getNick_name());
        }
        // The avatar is loaded only when a face URL exists; otherwise headImage keeps whatever it
        // already shows.
        if (!StringUtil.isEmpty(setUpInfo.getFace())) {
            ImageLoader.load(headImage, setUpInfo.getFace(), true);
        }
        userIdText.setText(AppConfig.currentUser.getUserId());
        // Any code other than 0, 1 or 2 leaves the text alone and shows the not-set hint.
        if (setUpInfo.getGender() == 2) {
            sexText.setText("保密");
        } else if (setUpInfo.getGender() == 0) {
            sexText.setText("男");
        } else if (setUpInfo.getGender() == 1) {
            sexText.setText("女");
        } else {
            sexText.setHint(getResources().getString(ResUtil.getResId("zz_not_set", "string", getActivity())));
        }
        refreshBindStatus();
    }

    /**
     * 编辑资料发生变化处理
     */
    private void updateField(final String key, final Object value) {
        // The body holds only the edited field, e.g. nick_name mapped to the new text, or gender
        // mapped to the option index.
        RequestParams params = new RequestParams(AppConfig.userInfoUrl);
        Map<String, Object> map = new HashMap<>();
        map.put(key, value);
        params.setBodyContent(JsonParser.toJson(map));
        HttpUtil.request(HttpMethod.PUT, getActivity(), params, false, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // Only a successful response updates the cache. A new face URL is also pushed to
                // the home or side-menu user info, whichever matches the orientation, and loaded
                // into headImage.
                if (key.equals(faceKey)) {
                    SetUpInfo.getInstance().setFace((String) value);
                    if (AppConfig.landscape) {
                        LeftMenuDialog.instance.updateUserInfo((String) value);
                    } else {
                        HomeFragment.instance.showUserInfo((String) value);
                    }
                    ImageLoader.load(headImage, (String) value, true);
                } else if (key.equals(nickNameKey)) {
                    // After a nickname change, the home or side-menu user info is refreshed with
                    // the current face URL.
                    SetUpInfo.getInstance().setNick_name((String) value);
                    if (AppConfig.landscape) {
                        LeftMenuDialog.instance.updateUserInfo(SetUpInfo.getInstance().getFace());
                    } else {
                        HomeFragment.instance.showUserInfo(SetUpInfo.getInstance().getFace());
                    }
                } else if (key.equals(genderKey)) {
                    // value is the int index boxed through updateField's Object parameter, so the
                    // Integer cast matches what showOptionDialog passes.
                    SetUpInfo.getInstance().setGender((Integer) value);
                }
                SdkManager.getInstance().showToast("修改成功");
            }

            @Override
            public void onFailure(String msg, int errorCode) {
                // Puts the cached nickname back on the label. onReady then resets the other
                // labels, but only while the fragment is still added, because getResources on a
                // detached fragment throws.
                nickText.setText(SetUpInfo.getInstance().getNick_name());
                if (isAdded()) onReady();
            }
        });
    }

    private void showOptionDialog(String textTitle, String defaultText) {
        new OptionDialog(getActivity(), options, textTitle, defaultText, new OptionDialog.OnOptionSelectedListener() {
            @Override
            public void onSelected(String text, int index) {
                // Camera and gallery each start an activity whose result comes back through
                // onActivityResult.
                if (text.equals("拍照")) {
                    takePhoto();
                } else if (text.equals("相册")) {
                    pickImageFromGallery();
                } else if (text.equals("男") || text.equals("女") || text.equals("保密")) {
                    // For gender, the option index is the code that is sent: 男 is 0, 女 is 1, 保密 is
                    // 2. This matches the order of options.add in the sex row and the mapping in
                    // onReady, so reordering the options changes the stored codes.
                    updateField(genderKey, index);
                    sexText.setText(text);
                }
            }
        }).show();
    }


    /**
     * 拿上传的头象进行处理
     */
    private void uploadAvatar(String path) {
        // The uploaded image's URL becomes the new face value, and the profile PUT is sent only
        // after the upload reports that URL.
        DialogLoader.uploadImage(getActivity(), path, new DialogLoader.DialogCallback() {
            @Override
            public void onResult(String url) {
                updateField(faceKey, url);
            }
        });
    }

    /**
     * Request codes that let onActivityResult tell camera and gallery results apart; they only
     * need to differ.
     */
    private final static int REQUEST_TAKE_PHOTO = 101;
    private final static int REQUEST_IMAGE_PICK = 102;



    /**
     * Static so that refreshBindStatus can run without an instance. They point at the views from
     * the latest initViews and are null before it and once its view is destroyed, hence the null checks.
     */
    private static TextView qqText;
    private static TextView wechatText;

    /**
     * Clearing here stops the static fields from keeping the destroyed views, and the activity
     * they reference, alive.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        qqText = null;
        wechatText = null;
    }

    /**
     * E.g. an empty QQ value in SetUpInfo shows 未绑定 and any non-empty one 已绑定; onReady calls this
     * each time the screen is filled.
     */
    public static void refreshBindStatus() {
        if (qqText != null) {
            qqText.setText(StringUtil.isEmpty(SetUpInfo.getInstance().getQq()) ? "未绑定" : "已绑定");
        }
        if (wechatText != null) {
            wechatText.setText(StringUtil.isEmpty(SetUpInfo.getInstance().getWechat()) ? "未绑定" : "已绑定");
        }
    }

    /**
     * 选择相册
     */
    private void pickImageFromGallery() {
        // ACTION_GET_CONTENT with an image MIME type lets any app that supplies images answer, and
        // the result arrives under REQUEST_IMAGE_PICK.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_IMAGE_PICK);
    }


    /**
     * 选择拍照
     */
    private void takePhoto() {
        // The target file is created before the camera starts and kept in cameraFile for
        // onActivityResult.
        cameraFile = ImageLoader.createImageFile(getActivity());
        Uri imageUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String fileAuthority = NickHelper.getPackageName(getActivity()) + ".fileProvider";
            imageUri = FileProvider.getUriForFile(getActivity(),
                    fileAuthority, cameraFile);
        } else {
            imageUri = Uri.fromFile(cameraFile);
        }
        cameraUri = imageUri;
        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full image to that URI instead of returning it
        // in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, REQUEST_TAKE_PHOTO);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A result other than RESULT_OK, such as a cancel, changes nothing, and unknown request
        // codes match no case.
        switch (requestCode) {
            case REQUEST_TAKE_PHOTO:
                if (resultCode == Activity.RESULT_OK) {
                    uploadAvatar(cameraFile.getPath());
                }
                break;
            case REQUEST_IMAGE_PICK: {
                if (resultCode == Activity.RESULT_OK) {
                    String imagePath = null;
                    // ImageLoader turns the returned intent into a file path, with a separate
                    // helper used below API 19.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        imagePath = ImageLoader.getImagePath(data, getActivity());
                    } else {
                        imagePath = ImageLoader.getImagePathLegacy(data, getActivity());
                    }
                    uploadAvatar(imagePath);
                }

            }
            break;
        }
    }
}
