package com.alibaba.ariver.app.api;

import android.os.Bundle;

import com.alibaba.ariver.kernel.api.node.DataNode;

/**
 * Stand-in for the host's tiny app: a container node with the parameters it was started with.
 */
public class App extends DataNode {
    private final Bundle startParams;
    private final Bundle sceneParams;

    public App(Bundle startParams, Bundle sceneParams) {
        this.startParams = startParams;
        this.sceneParams = sceneParams;
    }

    public Bundle getStartParams() {
        return startParams;
    }

    public Bundle getSceneParams() {
        return sceneParams;
    }
}
