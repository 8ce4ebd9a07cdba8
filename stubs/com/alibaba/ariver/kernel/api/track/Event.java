package com.alibaba.ariver.kernel.api.track;

import android.os.SystemClock;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the host's track event: a named event recorded at a time in ms since boot, with
 * its attributes. Its string form is {_key=NAME,_tms=TIME,attr=value,...}.
 */
public class Event {
    private final String key;
    private final long tms;
    private final Map<String, String> attrData = new LinkedHashMap<>();

    public Event(String key) {
        this(key, SystemClock.elapsedRealtime());
    }

    public Event(String key, long tms) {
        this.key = key;
        this.tms = tms;
    }

    public String getKey() {
        return key;
    }

    public Map<String, String> getValue() {
        return attrData;
    }

    public void setAttrData(Map<String, String> data) {
        attrData.putAll(data);
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("{_key=").append(key).append(",_tms=").append(tms);
        for (Map.Entry<String, String> attr : attrData.entrySet()) {
            text.append(',').append(attr.getKey()).append('=').append(attr.getValue());
        }
        return text.append('}').toString();
    }

    /**
     * An event that records a behaviour of the given type.
     */
    public static class Behavior extends Event {
        private String type;

        public Behavior(String key) {
            super(key);
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
