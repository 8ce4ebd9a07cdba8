package com.alipay.mobile.nebula.webview;

import android.webkit.ValueCallback;

/**
 * Stand-in for the host's web view: a web view that reports its startup figures.
 */
public interface APWebViewPerformance {
    void getStartupPerformanceStatistics(ValueCallback callback);
}
