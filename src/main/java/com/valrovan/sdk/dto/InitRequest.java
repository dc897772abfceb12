/*
 * Holds initialization parameters that describe the device, app and install: identifiers, model,
 * network, screen, system details, package names, SDK and app versions, an emulator flag and the
 * device language. All are strings, on top of the inherited request fields. There are setters
 * only, so each field stays null until set. Being private with no getters, the fields are read
 * solely by reflection, as Gson does, and written under their exact names.
 */
package com.valrovan.sdk.dto;

public class InitRequest extends BaseRequest {
    private String appid;
    private String device;
    private String idfa;
    private String idfv;
    private String imei;
    private String imsi;
    private String mac;
    private String model;
    private String network;
    private String other;
    private String screen;
    private String sdkver;
    private String serial;
    private String sysname;
    /**
     * appsFlyerId and firebaseId are camelCase while most neighbours are snake_case. Written by
     * name, the keys keep these spellings, so renaming a field changes the key that goes out.
     */
    private String appsFlyerId;
    private String firebaseId;
    private String systeminfo;
    private String udid;
    private String uuid;
    private String foreign_uuid;
    /**
     * is_emulator is a string flag, not a boolean, and its text is whatever the caller chooses.
     */
    private String is_emulator;
    private String version;
    private String unique_device;
    private String ver;
    private String adver;
    private String channel_version;
    private String package_name;
    private String oaid;
    private String subpackage_name;
    private String adver_ext;
    private String device_lang;

    public void setAppid(String appid) { this.appid = appid; }
    public void setDevice(String device) { this.device = device; }
    public void setIdfa(String idfa) { this.idfa = idfa; }
    public void setIdfv(String idfv) { this.idfv = idfv; }
    public void setImei(String imei) { this.imei = imei; }
    public void setImsi(String imsi) { this.imsi = imsi; }
    public void setMac(String mac) { this.mac = mac; }
    public void setModel(String model) { this.model = model; }
    public void setNetwork(String network) { this.network = network; }
    public void setOther(String other) { this.other = other; }
    public void setScreen(String screen) { this.screen = screen; }
    public void setSdkver(String sdkver) { this.sdkver = sdkver; }
    public void setSerial(String serial) { this.serial = serial; }
    public void setSysname(String sysname) { this.sysname = sysname; }
    public void setAppsFlyerId(String appsFlyerId) { this.appsFlyerId = appsFlyerId; }
    public void setFirebaseId(String firebaseId) { this.firebaseId = firebaseId; }
    public void setSysteminfo(String systeminfo) { this.systeminfo = systeminfo; }
    public void setUdid(String udid) { this.udid = udid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public void setForeign_uuid(String foreign_uuid) { this.foreign_uuid = foreign_uuid; }
    public void setIs_emulator(String is_emulator) { this.is_emulator = is_emulator; }
    public void setVersion(String version) { this.version = version; }
    public void setUnique_device(String unique_device) { this.unique_device = unique_device; }
    /**
     * ver and version are separate fields, each filled only by its own setter.
     */
    public void setVer(String ver) { this.ver = ver; }
    public void setAdver(String adver) { this.adver = adver; }
    public void setChannel_version(String channel_version) { this.channel_version = channel_version; }
    public void setPackage_name(String package_name) { this.package_name = package_name; }
    public void setOaid(String oaid) { this.oaid = oaid; }
    public void setSubpackage_name(String subpackage_name) { this.subpackage_name = subpackage_name; }
    public void setAdver_ext(String adver_ext) { this.adver_ext = adver_ext; }
    public void setDevice_lang(String device_lang) { this.device_lang = device_lang; }
}
