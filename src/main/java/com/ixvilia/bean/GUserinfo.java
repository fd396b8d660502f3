/*
 * Write-only holder for the player's role and server: role id, name and level plus server id and
 * name. The game fills it through the setters, and the class itself exposes no getters.
 */
package com.ixvilia.bean;

// 游戏角色信息：游戏在角色登录/升级时通过 SdkFacade.setUserInfo 传入
public class GUserinfo {
    private String role_id;
    private String role_name;
    private int role_level;
    private String server_id;
    private String server_name;

    public void setRole_id(String role_id) { this.role_id = role_id; }
    public void setRole_name(String role_name) { this.role_name = role_name; }
    public void setRole_level(int role_level) { this.role_level = role_level; }
    public void setServer_id(String server_id) { this.server_id = server_id; }
    public void setServer_name(String server_name) { this.server_name = server_name; }
}
