/*
 * A gift package with id, name, description, int category and a QQ group; a static shared list
 * holds the loaded gifts. Only qq_group has a setter.
 */
package com.ixvilia.bean.gift;

import java.util.ArrayList;
import java.util.List;

// 礼包：由服务器下发，DialogLoader.loadGifts 填充
public class GiftInfo {
    /**
     * Returned as is, so there is one list per process and callers fill it in place.
     */
    private static final List<GiftInfo> list = new ArrayList<>();

    private int id;
    private String name;
    private String description;
    private int category;
    private String qq_group;

    public static List<GiftInfo> getInstance() { return list; }

    public int getId() { return id; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public int getCategory() { return category; }
    public String getQq_group() { return qq_group; }
    public void setQq_group(String qq_group) { this.qq_group = qq_group; }
}
