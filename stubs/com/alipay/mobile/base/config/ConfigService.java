package com.alipay.mobile.base.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host's config service: answers the values the host set, or null.
 */
public class ConfigService {
    private final Map<String, String> configs = new HashMap<>();

    public synchronized void setConfig(String key, String value) {
        configs.put(key, value);
    }

    public synchronized String getConfig(String key) {
        return configs.get(key);
    }
}
