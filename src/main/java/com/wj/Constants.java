package com.wj;

/**
 * Ad position ids of the game. Replace the placeholders with the game's own ids.
 */
public class Constants {
    public static String getInsertId() {
        return "YOUR_INSERT_AD_ID";
    }

    public static String getBannerId() {
        return "YOUR_BANNER_AD_ID";
    }
}
