/*
 * One like on a post: the liking user's id and avatar url, read-only.
 */
package com.ixvilia.bean.community;

public class DianZan {
    private String user_id;
    private String user_face_url;

    public String getUser_id() { return user_id; }
    public String getUser_face_url() { return user_face_url; }
}
