package com.alibaba.ariver.tracedebug.core;

/**
 * Stand-in for the host's trace debug modes.
 */
public enum TraceDebugMode {
    TRACE_DEBUG,
    EXPERIENCE_DEBUG
}
