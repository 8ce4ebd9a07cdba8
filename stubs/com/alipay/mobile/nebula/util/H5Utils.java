package com.alipay.mobile.nebula.util;

import android.os.Bundle;

import com.alipay.mobile.framework.AlipayApplication;

/**
 * Stand-in for the host's web container helpers. Providers are looked up in the host's one
 * service registry, under the name they were registered with.
 */
public final class H5Utils {
    private H5Utils() {
    }

    public static String getString(Bundle bundle, String key) {
        return bundle == null ? null : bundle.getString(key);
    }

    public static Object getProvider(String name) {
        return AlipayApplication.getInstance().getMicroApplicationContext().findServiceByInterface(name);
    }
}
