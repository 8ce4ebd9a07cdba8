package com.alipay.mobile.nebula.webview;

import android.webkit.ValueCallback;

/**
 * Stand-in for the host's web view. Its engine is not here: it holds the startup figures it was
 * given, in the form "k:v;k:v", and answers them when asked.
 */
public class APWebView implements APWebViewPerformance {
    private final String startupFigures;

    public APWebView(String startupFigures) {
        this.startupFigures = startupFigures;
    }

    @Override
    public void getStartupPerformanceStatistics(ValueCallback callback) {
        callback.onReceiveValue(startupFigures);
    }
}
