/*
 * Holds the parameters of a compat update check: the game, fusion, official, push, channel and
 * patch versions, the package and patch times, an md5, the network and a version. All are text, on
 * top of the inherited request fields. There are setters only, so the private values can be read
 * back solely through reflection, such as Gson's serialization, which uses each field name as the
 * key.
 */
package com.valrovan.sdk.dto;

public class CheckCompatUpdateRequest extends BaseRequest {
    private String game_version;
    private String fusion_version;
    private String official_version;
    private String push_version;
    private String channel_version;
    private String patch_version;
    private String package_time;
    private String patch_time;
    private String md5;
    private String network;
    private String version;

    public void setGame_version(String game_version) { this.game_version = game_version; }
    public void setFusion_version(String fusion_version) { this.fusion_version = fusion_version; }
    public void setOfficial_version(String official_version) { this.official_version = official_version; }
    public void setPush_version(String push_version) { this.push_version = push_version; }
    public void setChannel_version(String channel_version) { this.channel_version = channel_version; }
    public void setPatch_version(String patch_version) { this.patch_version = patch_version; }
    /**
     * Times are set as text the caller has already formatted; nothing here converts or checks
     * them.
     */
    public void setPackage_time(String package_time) { this.package_time = package_time; }
    public void setPatch_time(String patch_time) { this.patch_time = patch_time; }
    public void setMd5(String md5) { this.md5 = md5; }
    public void setNetwork(String network) { this.network = network; }
    public void setVersion(String version) { this.version = version; }
}
