package com.alibaba.ariver.kernel.common.service.executor;

/**
 * Stand-in for the host's executor kinds.
 */
public enum ExecutorType {
    URGENT,
    NORMAL
}
