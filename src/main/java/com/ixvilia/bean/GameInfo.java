/*
 * Read-only description of one game: name, category, description, logo url, entry url, package
 * name and screen type. No field has a setter here, so values arrive only when an instance is
 * built from data.
 */
package com.ixvilia.bean;

public class GameInfo {
    private String name;
    private String game_category_name;
    private String game_description;
    private String game_home_list_logo_url;
    private String game_enter_game_url;
    private String package_name;
    private String game_screen_type;

    public String getName() { return name; }
    public String getGame_category_name() { return game_category_name; }
    public String getGame_description() { return game_description; }
    public String getGame_home_list_logo_url() { return game_home_list_logo_url; }
    public String getGame_enter_game_url() { return game_enter_game_url; }
    public String getPackage_name() { return package_name; }
    public String getGame_screen_type() { return game_screen_type; }

    /**
     * Short debug form joining name, package and entry url with single spaces; a null field prints
     * as "null".
     */
    @Override
    public String toString() {
        return name + " " + package_name + " " + game_enter_game_url;
    }
}
