package com.alibaba.ariver.tracedebug.bean;

/**
 * Stand-in for the host's trace record: who sent it, its category and type, when it started and
 * ended, and its data.
 */
public class TraceDataBean {
    public final String owner;
    public final String category;
    public final String type;
    public final long startTime;
    public final long endTime;
    public final String data;

    private TraceDataBean(String owner, String category, String type, long startTime, long endTime, String data) {
        this.owner = owner;
        this.category = category;
        this.type = type;
        this.startTime = startTime;
        this.endTime = endTime;
        this.data = data;
    }

    public static TraceDataBean obtain(String category, String type, long time, String data) {
        return obtain(null, category, type, time, time, data);
    }

    public static TraceDataBean obtain(String owner, String category, String type, long time, String data) {
        return obtain(owner, category, type, time, time, data);
    }

    public static TraceDataBean obtain(String owner, String category, String type, long startTime, long endTime, String data) {
        return new TraceDataBean(owner, category, type, startTime, endTime, data);
    }

    @Override
    public String toString() {
        return "TraceDataBean{owner=" + owner + ", category=" + category + ", type=" + type
                + ", startTime=" + startTime + ", endTime=" + endTime + ", data=" + data + "}";
    }
}
