/*
 * Logged-in user as JSON maps it. The annotations bind the keys user_id, login_name and
 * login_phone to camelCase fields, while token matches its key by name.
 */
package com.ixvilia.bean;

import com.google.gson.annotations.SerializedName;

// 登录用户：服务器登录接口返回的对象，也是缓存在本地的 "object"
public class User {
    @SerializedName("user_id")
    private String userId;
    private String token;
    @SerializedName("login_name")
    private String loginName;
    @SerializedName("login_phone")
    private String loginPhone;

    public String getUserId() { return userId; }
    public String getToken() { return token; }
    public String getLoginName() { return loginName; }
    public String getLoginPhone() { return loginPhone; }
    /**
     * The only setter, so loginPhone is the one value that can change after the object is built.
     */
    public void setLoginPhone(String loginPhone) { this.loginPhone = loginPhone; }
}
