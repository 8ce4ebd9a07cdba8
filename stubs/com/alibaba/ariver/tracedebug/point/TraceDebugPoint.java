package com.alibaba.ariver.tracedebug.point;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.tracedebug.core.TraceDataReporter;
import com.alibaba.ariver.tracedebug.core.TraceDebugMode;

/**
 * Stand-in for the host's trace debug extension point: what the container calls on a trace debug
 * extension.
 */
public interface TraceDebugPoint {
    boolean supportTraceDebug(String appId);

    boolean clearCache(App activeApp);

    void onInit(App activeApp, TraceDataReporter dataReporter, TraceDebugMode traceDebugMode);

    void onStart(TraceDataReporter dataReporter, TraceDebugMode traceDebugMode);

    void onStop();

    void onTinyPageLoaded(Page activePage);

    long getTinyAppStartupBaseTime(Page startupPage);

    boolean disableNativePerfCollector(String fromScene);

    boolean filterWebViewResource(String url);

    long getNativePerfCollectorBeatTime();

    void onFinalized();

    void onInitialized();
}
