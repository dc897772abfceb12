package com.valrovan.official.common;

import com.valrovan.sdk.util.AndroidUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Host lists keyed by region id. Only "en_us" is filled, with one host built from the "valrovan_sdk"
 * domain.
 */
public class HostList {
    public static class Host {

        public String url;
        public String lnHost;
        public int timeout;

        public Host(String url, int timeout, String lnHost) {
            this.url = url;
            this.timeout = timeout;
            this.lnHost = lnHost;
        }
    }

    // host list
    public static final Map<String, List<Host>> HOSTS = new HashMap<>();


    static {
        String serverHost = AndroidUtil.getDomain("valrovan_sdk");
        List<Host> defaultHost = new ArrayList<>();
        defaultHost.add(new Host(String.format("https://%s", serverHost), 15, ""));
        HOSTS.put("en_us", defaultHost);
    }


    /**
     * Returns the shared list itself, so any change to it affects every caller.
     */
    public static final List<Host> getDefault() {
        return HOSTS.get("en_us");
    }

}
