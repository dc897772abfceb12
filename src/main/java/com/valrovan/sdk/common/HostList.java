/*
 * Builds the server host lists once, when the class loads, and keys them by name in a static map.
 * The "protocol" list uses the valrovan_sdk domain and the "en_us" list uses the fusion_sdk
 * domain. Each list has one https host with timeout 15 and an empty lnHost. getDefault and
 * getProtocolHost return those stored lists.
 */
package com.valrovan.sdk.common;

import com.valrovan.sdk.util.AndroidUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HostList {

    public static class Host {
        public String url;
        public int timeout;
        public String lnHost;

        public Host(String url, int timeout, String lnHost) {
            this.url = url;
            this.timeout = timeout;
            this.lnHost = lnHost;
        }
    }

    /**
     * Public and mutable, and the getters return the stored list objects themselves, so a change
     * made by any caller is seen by all the others.
     */
    public static final Map<String, List<Host>> HOSTS = new HashMap<>();

    static {

        // Domains are read a single time, during class initialization, so later changes to them do
        // not affect these lists.
        String fusionDomain = AndroidUtil.getDomain("fusion_sdk");
        String lnDomain = AndroidUtil.getDomain("valrovan_sdk");

        List<HostList.Host> protocolHost = new ArrayList<>();
        protocolHost.add(new HostList.Host("https://" + lnDomain, 15, ""));
        HOSTS.put("protocol", protocolHost);

        List<HostList.Host> enHost = new ArrayList<>();
        enHost.add(new HostList.Host("https://" + fusionDomain, 15, ""));
        HOSTS.put("en_us", enHost);
    }


    public static final List<Host> getDefault() {
        return HOSTS.get("en_us");
    }

    public static final List<Host> getProtocolHost() {
        return HOSTS.get("protocol");
    }
}
