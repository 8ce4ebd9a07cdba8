package com.alipay.instantrun;

/**
 * Stand-in for the host's patch runtime: whether a patch handled a call, and its answer.
 */
public class PatchProxyResult {
    public boolean isSupported;
    public Object result;
}
