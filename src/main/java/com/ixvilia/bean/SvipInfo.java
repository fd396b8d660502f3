/*
 * One reward tier: the top-up amount needed to reach it and the list of props it grants.
 * Everything is read-only.
 */
package com.ixvilia.bean;

import java.util.List;

public class SvipInfo {
    private int reach_topup;
    private List<PacketItemInfo> prop_list;

    public int getReach_topup() { return reach_topup; }
    public List<PacketItemInfo> getProp_list() { return prop_list; }

    /**
     * Static nested type, so prop items exist without an outer SvipInfo; each holds a count, a
     * name and an image url.
     */
    public static class PacketItemInfo {
        private int prop_num;
        private String prop_name;
        private String material_url;

        public int getProp_num() { return prop_num; }
        public String getProp_name() { return prop_name; }
        public String getMaterial_url() { return material_url; }
    }
}
