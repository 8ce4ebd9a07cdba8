package com.alipay.mobile.nebulax.integration.mpaas.track;

import com.alibaba.ariver.kernel.api.track.Event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host's newer container track store: the events recorded on a page or app.
 */
public class TrackStore {
    private final List<Event> eventList = new CopyOnWriteArrayList<>();

    public List<Event> getEventList() {
        return eventList;
    }
}
