/*
 * Holds the AIHelp settings: app id, key, domain, entry id and language. The fields start null and
 * nothing checks a value when it is set, so a reader may get null for any field that was never
 * set.
 */
package com.valrovan.official.aihelp;

public class AIHelpConfig {
    private String appId;
    private String appKey;
    private String appDomain;
    private String entryId;
    private String language;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppDomain() {
        return appDomain;
    }

    public void setAppDomain(String appDomain) {
        this.appDomain = appDomain;
    }

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
