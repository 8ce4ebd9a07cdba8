package com.alipay.mobile.h5container.api;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.ariver.app.PageNode;
import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.api.node.DataNode;
import com.alipay.mobile.nebula.webview.APWebView;

/**
 * Stand-in for the host's web page: a container node of its app, shown by an Android context in a
 * web view, with the URL and parameters it was opened with.
 */
public class H5Page extends DataNode implements Page, PageNode {
    private final App app;
    private final String url;
    private final Bundle params;
    private final boolean nebulaX;
    private final APWebView webView;
    private final H5Context context;
    private final H5PageData pageData = new H5PageData();

    public H5Page(App app, String url, Bundle params, boolean nebulaX, APWebView webView, Context context) {
        this.app = app;
        this.url = url;
        this.params = params;
        this.nebulaX = nebulaX;
        this.webView = webView;
        this.context = new H5Context(context);
    }

    public boolean isNebulaX() {
        return nebulaX;
    }

    public App getParentNode() {
        return app;
    }

    @Override
    public App getApp() {
        return app;
    }

    public String getUrl() {
        return url;
    }

    public Bundle getParams() {
        return params;
    }

    public H5PageData getPageData() {
        return pageData;
    }

    public APWebView getWebView() {
        return webView;
    }

    public H5Context getContext() {
        return context;
    }

    @Override
    public String toString() {
        return "H5Page{" + url + "}";
    }
}
