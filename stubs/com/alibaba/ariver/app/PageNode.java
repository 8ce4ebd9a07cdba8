package com.alibaba.ariver.app;

import com.alibaba.ariver.app.api.App;

/**
 * Stand-in for the host's page node: a page that knows its app.
 */
public interface PageNode {
    App getApp();
}
