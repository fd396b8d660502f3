/*
 * Static helpers for the community screens send like, comment and delete requests through HttpUtil
 * and report back through ResultCallback, alongside helpers that set level badge images and find
 * the current user's like. The dialog methods first show an InputDialog or ConfirmDialog and start
 * the request only from the confirm handler, so nothing is sent on cancel. Posting and deleting
 * comments share submitComment, which builds the URL from AppConfig paths and picks POST or
 * DELETE. Callbacks run only in onSuccess; a failed request leaves the callback uncalled.
 */
package com.ixvilia.community;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.ixvilia.SdkManager;
import com.ixvilia.bean.community.Community;
import com.ixvilia.bean.community.DianZan;
import com.ixvilia.bean.community.Pinglun;
import com.ixvilia.dialog.ConfirmDialog;
import com.ixvilia.dialog.DialogListener;
import com.ixvilia.dialog.InputDialog;
import com.ixvilia.http.HttpUtil;
import com.ixvilia.http.JsonParser;
import com.ixvilia.login.ResUtil;
import com.ixvilia.widget.AppConfig;
import com.ixvilia.widget.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class CommunityActions {
    /**
     * Receives the server response body, or an empty string where the action returns nothing the
     * caller needs.
     */
    public interface ResultCallback{
        void onResult(String result);
    }
    /**
     * A null dianZan means the user has no like yet, so the like path is posted; a non-null one
     * posts the unlike path for the same community.
     */
    public static void toggleLike(final Activity activity, final DianZan dianZan, String communityId, final ResultCallback callback){
        String url=AppConfig.communityBaseUrl+"/"+communityId + (dianZan==null?AppConfig.likePath:AppConfig.unlikePath);
        RequestParams  params = new RequestParams(url);
        HttpUtil.request(HttpMethod.POST, activity, params, false, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // After a like the caller gets the response body; after an unlike it gets "",
                // which lets the caller tell the two cases apart.
                if (dianZan==null) {
                    callback.onResult(result);
                }else {
                    callback.onResult("");
                }
            }

            @Override
            public void onFailure(String error, int responseCode) {

            }
        });
    }
    public static void showReplyDialog(final Activity activity, final Pinglun comment, final String communityId, final ResultCallback callback){
        // The dialog's second text is the replied-to author's nickname, or their user id when the
        // nickname is empty, or "" for a new top-level comment.
        InputDialog dialog=new InputDialog(activity, activity.getResources().getString(ResUtil.getResId("zz_pinglun","string",activity)), comment == null ? "" : (StringUtil.isEmpty(comment.getReply_user_nick_name()) ? ("" + comment.getUser_id()) : comment.getReply_user_nick_name()), new DialogListener() {
            @Override
            public void onConfirm(String param) {
                // Blank input closes the dialog without sending anything.
                if (StringUtil.isEmpty(param)){
                    return;
                }
                submitComment(activity,comment,param,communityId,false,callback);
            }

            @Override
            public void onCancel(String msg) {

            }
        });
        dialog.show();
    }

    /**
     * comment may be null only when delete is false, because a delete reads its id; content and
     * communityId go unused on delete.
     */
    private static void submitComment(final Activity activity, final Pinglun comment, String content, String communityId, final boolean delete, final ResultCallback callback){
        Map<String, String> params = new HashMap<>();
        String url;
        if (delete){
            // Deleting addresses the comment by its id alone, without any community id.
            url=AppConfig.communityBaseUrl+ AppConfig.commentPath+"/"+comment.getId();
        }else {
            // Example with commentPath P: a top-level comment on community 7 posts to base/7P,
            // while a reply to comment 3 there posts to base/7P/3P.
            url = comment == null ?
                    (AppConfig.communityBaseUrl + "/" + communityId + AppConfig.commentPath) :
                    (AppConfig.communityBaseUrl + "/" + communityId + AppConfig.commentPath + "/" + comment.getId() + AppConfig.commentPath);
            params.put("content", content);
        }
        RequestParams  requestParams = new RequestParams(url);
        if (!delete){
            // The body is JSON with a single "content" key; delete requests carry no body.
            requestParams.setBodyContent(JsonParser.toJson(params));
        }
         HttpUtil.request(delete? HttpMethod.DELETE:HttpMethod.POST, activity, requestParams, false, new HttpUtil.HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        if (delete){
                            // In both branches the callback runs before the toast is shown.
                            callback.onResult("");
                            SdkManager.getInstance().showToast("删除成功");
                        }else {
                            callback.onResult(result);
                            SdkManager.getInstance().showToast("评论成功");
                        }
                    }
                    @Override
                    public void onFailure(String error, int responseCode) {
                    }
                });
    }
    public static void confirmDeleteComment(final Activity activity, final Pinglun comment, final ResultCallback callback){
        ConfirmDialog dialog = new ConfirmDialog(activity, "提示", "您确定要删除这条评论吗？", new DialogListener() {
            @Override
            public void onConfirm(String param) {
                // The confirm text is passed as content and the community id is empty; neither is
                // read when delete is true.
                submitComment(activity,comment,param,"",true,callback);
            }

            @Override
            public void onCancel(String msg) {
            }
        });
        dialog.show();
    }
    /**
     * Sends nothing unless the user confirms the dialog.
     */
    public static void confirmDeleteCommunity(final Activity activity, final Community community, final ResultCallback callback){
        ConfirmDialog dialog = new ConfirmDialog(activity, "提示", "您确定要删除这条动态吗？", new DialogListener() {
            @Override
            public void onConfirm(String param) {
                deleteCommunity(activity,community,callback);
            }

            @Override
            public void onCancel(String msg) {
            }
        });
        dialog.show();
    }
    private static void deleteCommunity(final Activity activity, final Community community, final ResultCallback callback) {
        // Deletes by the community id alone, and the callback receives the raw response body.
        RequestParams requestParams = new RequestParams(AppConfig.communityBaseUrl + "/" + community.getId());
        HttpUtil.request(HttpMethod.DELETE, activity, requestParams, false, new HttpUtil.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                callback.onResult(result);
                SdkManager.getInstance().showToast("删除成功");
            }

            @Override
            public void onFailure(String error, int responseCode) {
            }
        });
    }
    /**
     * Levels 1 to 10 pick mipmap zz_community_devote_1 to zz_community_devote_10; for example,
     * level 3 shows zz_community_devote_3, while 0, negatives or 11 hide the image.
     */
    public static void showDevoteLevel(Context context, int level, ImageView iv_devote) {
        // Made visible first because a reused view may have been hidden by an earlier out-of-range
        // level.
        iv_devote.setVisibility(View.VISIBLE);
        String resName = "";
        switch (level) {
            case 1:
                resName = "zz_community_devote_1";
                break;
            case 2:
                resName = "zz_community_devote_2";
                break;
            case 3:
                resName = "zz_community_devote_3";
                break;
            case 4:
                resName = "zz_community_devote_4";
                break;
            case 5:
                resName = "zz_community_devote_5";
                break;
            case 6:
                resName = "zz_community_devote_6";
                break;
            case 7:
                resName = "zz_community_devote_7";
                break;
            case 8:
                resName = "zz_community_devote_8";
                break;
            case 9:
                resName = "zz_community_devote_9";
                break;
            case 10:
                resName = "zz_community_devote_10";
                break;
            default:
                iv_devote.setVisibility(View.GONE);
                return;
        }
        iv_devote.setImageResource(ResUtil.getResId(resName, "mipmap", context));
    }

    /**
     * Same mapping as showDevoteLevel, for the badges zz_community_grade_1 to
     * zz_community_grade_10; any other level hides the view.
     */
    public static void showGradeLevel(Context context, int level, ImageView iv_grade) {
        iv_grade.setVisibility(View.VISIBLE);
        String resName = "";
        switch (level) {
            case 1:
                resName = "zz_community_grade_1";
                break;
            case 2:
                resName = "zz_community_grade_2";
                break;
            case 3:
                resName = "zz_community_grade_3";
                break;
            case 4:
                resName = "zz_community_grade_4";
                break;
            case 5:
                resName = "zz_community_grade_5";
                break;
            case 6:
                resName = "zz_community_grade_6";
                break;
            case 7:
                resName = "zz_community_grade_7";
                break;
            case 8:
                resName = "zz_community_grade_8";
                break;
            case 9:
                resName = "zz_community_grade_9";
                break;
            case 10:
                resName = "zz_community_grade_10";
                break;
            default:
                iv_grade.setVisibility(View.GONE);
                return;
        }
        iv_grade.setImageResource(ResUtil.getResId(resName, "mipmap", context));
    }

    /**
     * Returns the first like whose user id equals AppConfig.userId, or null for an empty list or
     * no match; each entry's user id must be non-null, since equals is called on it.
     */
    public static DianZan findOwnLike(List<DianZan> dianZans) {
        for (int i = 0; i < dianZans.size(); i++) {
            if (dianZans.get(i).getUser_id().equals(AppConfig.userId)) {
                return dianZans.get(i);
            }
        }
        return null;
    }
}
