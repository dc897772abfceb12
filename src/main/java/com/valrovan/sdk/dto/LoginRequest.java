/*
 * Holds login parameters: info, login_channel, network, version, ver, adverExt, other,
 * appsFlyerId, firebaseId and device language. All are strings, on top of the inherited request
 * fields.
 */
package com.valrovan.sdk.dto;

public class LoginRequest extends BaseRequest {
    private String info;
    private String login_channel;
    private String network;
    private String version;
    private String ver;
    /**
     * adverExt is camelCase here, while CollectRoleRequest and InitRequest spell it adver_ext.
     * By-name serialization therefore writes the two keys differently.
     */
    private String adverExt;
    private String other;
    private String appsFlyerId;
    private String firebaseId;
    private String device_lang;

    public void setInfo(String info) { this.info = info; }
    public void setLogin_channel(String login_channel) { this.login_channel = login_channel; }
    public void setNetwork(String network) { this.network = network; }
    public void setVersion(String version) { this.version = version; }
    public void setVer(String ver) { this.ver = ver; }
    public void setAdverExt(String adverExt) { this.adverExt = adverExt; }
    public void setOther(String other) { this.other = other; }
    public void setAppsFlyerId(String appsFlyerId) { this.appsFlyerId = appsFlyerId; }
    public void setFirebaseId(String firebaseId) { this.firebaseId = firebaseId; }
    public void setDevice_lang(String device_lang) { this.device_lang = device_lang; }
}
