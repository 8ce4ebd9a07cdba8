package com.alipay.mobile.h5container.api;

import android.content.Context;

/**
 * Stand-in for the host's page context: the Android context that shows the page.
 */
public class H5Context {
    private final Context context;

    public H5Context(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
