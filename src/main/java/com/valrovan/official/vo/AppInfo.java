/*
 * Plain holder for the game's app settings, filled through setters and read through getters; every
 * field except clound_game starts as null.
 */
package com.valrovan.official.vo;

/**
 * The game's app settings handed to init. clound_game is "0" (not a cloud game) unless set.
 */
public class AppInfo {
    private String appId;
    private String appSeceret;
    private String adVer;
    private String host;
    private String language;
    /**
     * No setter is declared, so outside code can only read this field.
     */
    private String source_language;
    /**
     * Kept as text, not a boolean, so comparisons must use string values such as "0".
     */
    private String clound_game = "0";

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSeceret() {
        return appSeceret;
    }

    public void setAppSeceret(String appSeceret) {
        this.appSeceret = appSeceret;
    }

    public String getAdVer() {
        return adVer;
    }

    public void setAdVer(String adVer) {
        this.adVer = adVer;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getSource_language() {
        return source_language;
    }

    public String getClound_game() {
        return clound_game;
    }

    public void setClound_game(String clound_game) {
        this.clound_game = clound_game;
    }
}
