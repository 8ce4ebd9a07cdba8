package com.alipay.mobile.h5container.api;

import android.os.Bundle;

/**
 * Stand-in for the host's page data: the extras the container records on a page.
 */
public class H5PageData {
    private final Bundle extras = new Bundle();

    public synchronized void putIntExtra(String name, int value) {
        extras.putInt(name, value);
    }

    public synchronized int getIntExtra(String name, int defaultValue) {
        return extras.getInt(name, defaultValue);
    }
}
