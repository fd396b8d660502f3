/*
 * Profile of the logged-in user, kept as one static instance that setInstance replaces. The class
 * also records whether real data was loaded, and getInstance never returns null. Nickname, face
 * and gender have setters, so they can be changed locally without reloading.
 */
package com.ixvilia.bean.set;

// 用户资料（设置页、用户中心头部）：由服务器下发，DialogLoader.loadSetUpInfo 填充
public class SetUpInfo {
    private static SetUpInfo instance = new SetUpInfo();
    /**
     * True only after setInstance received a non-null object; isExitSetUp exposes it so callers
     * can tell loaded data from the empty default.
     */
    private static boolean loaded;

    private String login_name;
    private String nick_name;
    private String face;
    private int gender;
    /**
     * coin is held as a string, while total_pay_money is a double.
     */
    private String coin;
    private int vip_level;
    private double total_pay_money;
    private String login_phone;
    private boolean is_realname_auth;
    private boolean is_set_password;
    private boolean is_set_pay_password;
    private String qq;
    private String wechat;

    public static SetUpInfo getInstance() { return instance; }
    public static boolean isExitSetUp() { return loaded; }
    /**
     * Null resets both values: after setInstance(null), getInstance().getNick_name() is null and
     * isExitSetUp() is false.
     */
    public static void setInstance(SetUpInfo info) {
        loaded = info != null;
        instance = loaded ? info : new SetUpInfo();
    }

    public String getLogin_name() { return login_name; }
    public String getNick_name() { return nick_name; }
    public void setNick_name(String nick_name) { this.nick_name = nick_name; }
    public String getFace() { return face; }
    public void setFace(String face) { this.face = face; }
    public int getGender() { return gender; }
    public void setGender(int gender) { this.gender = gender; }
    public String getCoin() { return coin; }
    public int getVip_level() { return vip_level; }
    public double getTotal_pay_money() { return total_pay_money; }
    public String getLogin_phone() { return login_phone; }
    public boolean isIs_realname_auth() { return is_realname_auth; }
    public boolean isIs_set_password() { return is_set_password; }
    public boolean isIs_set_pay_password() { return is_set_pay_password; }
    public String getQq() { return qq; }
    public String getWechat() { return wechat; }
}
