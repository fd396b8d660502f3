/*
 * One notice item: its category name, title, creation date and an entry url, all read-only through
 * getters.
 */
package com.ixvilia.bean;

public class NoticeInfo {
    private String category_name;
    private String title;
    private String create_date;
    private String mobile_sdk_enter_url;

    public String getCategory_name() { return category_name; }
    public String getTitle() { return title; }
    public String getCreate_date() { return create_date; }
    public String getMobile_sdk_enter_url() { return mobile_sdk_enter_url; }
}
