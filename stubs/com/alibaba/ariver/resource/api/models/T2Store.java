package com.alibaba.ariver.resource.api.models;

/**
 * Stand-in for the host's T2 record: the wall-clock time at which the page's script reported T2.
 */
public class T2Store {
    public long ucJsT2;
}
