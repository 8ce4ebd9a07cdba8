package com.alipay.mobile.nebula.provider;

import java.io.File;

/**
 * Stand-in for the host's HTTP cache provider: the cache is a folder, and cleaning it deletes the
 * files in it.
 */
public class H5HttpCacheProvider {
    private final File cacheDir;

    public H5HttpCacheProvider(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public void cleanHttpCache() {
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }
}
