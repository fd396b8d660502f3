/*
 * One feed post: the author's id, nickname and avatar url, the text, the creation time and two int
 * fields. It also holds the post's image urls, its replies as Pinglun items and its likers as
 * DianZan items. All values are read-only through getters, and the three lists are returned as
 * held, not copied.
 */
package com.ixvilia.bean.community;

import java.util.List;

public class Community {
    private String id;
    private String user_id;
    private String nick_name;
    private String user_face_url;
    private String content;
    private String create_time;
    private int dynamic_title;
    private int dynamic_contribute;
    private List<String> imgs;
    private List<Pinglun> reply;
    private List<DianZan> praise_user;

    public String getId() { return id; }
    public String getUser_id() { return user_id; }
    public String getNick_name() { return nick_name; }
    public String getUser_face_url() { return user_face_url; }
    public String getContent() { return content; }
    public String getCreate_time() { return create_time; }
    public int getDynamic_title() { return dynamic_title; }
    public int getDynamic_contribute() { return dynamic_contribute; }
    public List<String> getImgs() { return imgs; }
    public List<Pinglun> getReply() { return reply; }
    public List<DianZan> getPraise_user() { return praise_user; }
}
