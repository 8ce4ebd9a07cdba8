package com.alibaba.ariver.app.api;

/**
 * Stand-in for the host's page type, as the container hands it to extensions.
 */
public interface Page {
}
