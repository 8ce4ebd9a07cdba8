package com.alibaba.ariver.tracedebug.core;

/**
 * Stand-in for the host's trace protocol message types.
 */
public enum TraceProtocolType {
    autoAudit
}
