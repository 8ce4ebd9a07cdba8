package com.alipay.mobile.framework;

/**
 * Stand-in for the host's framework: the bundle information that each class is tagged with.
 */
public @interface MpaasClassInfo {
    String ExportJarName();

    String Product();

    String Level();

    String BundleName();
}
