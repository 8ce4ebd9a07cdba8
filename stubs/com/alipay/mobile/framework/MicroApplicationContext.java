package com.alipay.mobile.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host's framework: the one service registry, keyed by interface name.
 */
public class MicroApplicationContext {
    private final Map<String, Object> services = new HashMap<>();

    public synchronized void registerService(String interfaceName, Object service) {
        services.put(interfaceName, service);
    }

    public synchronized Object findServiceByInterface(String interfaceName) {
        return services.get(interfaceName);
    }
}
