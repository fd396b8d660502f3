/*
 * One reply on a post: its id, the replier's id and nickname, the id and nickname of the user
 * being answered, and the text. Every value is read-only.
 */
package com.ixvilia.bean.community;

public class Pinglun {
    private String id;
    private String user_id;
    private String reply_user_nick_name;
    private String to_user_id;
    private String to_user_nick_name;
    private String content;

    public String getId() { return id; }
    public String getUser_id() { return user_id; }
    public String getReply_user_nick_name() { return reply_user_nick_name; }
    public String getTo_user_id() { return to_user_id; }
    public String getTo_user_nick_name() { return to_user_nick_name; }
    public String getContent() { return content; }
}
