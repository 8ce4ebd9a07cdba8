package com.alibaba.ariver.tracedebug.core;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.tracedebug.bean.TraceDataBean;
import com.alibaba.ariver.tracedebug.point.TraceDebugPoint;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host's link to the debugging tool. The tool is not here: every record and
 * message it is given is kept and printed.
 */
public class TraceDataReporter {
    public final List<TraceDataBean> traceData = new CopyOnWriteArrayList<>();
    public final List<String> messages = new CopyOnWriteArrayList<>();
    private final TraceDebugPoint traceDebugPoint;
    private final Page startupPage;
    private final String homePageUrl;
    private Long tinyAppStartupBaseTime;

    public TraceDataReporter(TraceDebugPoint traceDebugPoint, Page startupPage, String homePageUrl) {
        this.traceDebugPoint = traceDebugPoint;
        this.startupPage = startupPage;
        this.homePageUrl = homePageUrl;
    }

    public void sendTraceData(TraceDataBean bean) {
        System.out.println("TraceDataReporter sendTraceData: " + bean);
        traceData.add(bean);
    }

    public void sendStartupTime(String owner, long time) {
        keepMessage("startupTime " + owner + " " + time);
    }

    private Void sendMessage(TraceProtocolType type, Object message) {
        keepMessage(type + " " + message);
        return null;
    }

    private void keepMessage(String message) {
        System.out.println("TraceDataReporter message: " + message);
        messages.add(message);
    }

    public String getHomePageUrl() {
        return homePageUrl;
    }

    /**
     * Asks the extension once, for the app's startup page, and keeps the answer.
     */
    public synchronized long getTinyAppStartupBaseTime() {
        if (tinyAppStartupBaseTime == null) {
            tinyAppStartupBaseTime = traceDebugPoint.getTinyAppStartupBaseTime(startupPage);
        }
        return tinyAppStartupBaseTime;
    }
}
