package com.alipay.mobile.framework;

/**
 * Stand-in for the host's framework: the application that owns the shared service registry.
 */
public class AlipayApplication {
    private static final AlipayApplication INSTANCE = new AlipayApplication();
    private final MicroApplicationContext microApplicationContext = new MicroApplicationContext();

    public static AlipayApplication getInstance() {
        return INSTANCE;
    }

    public MicroApplicationContext getMicroApplicationContext() {
        return microApplicationContext;
    }
}
