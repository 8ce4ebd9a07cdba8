package com.alipay.instantrun;

/**
 * Stand-in for the host's patch runtime: what a loaded patch supplies. It is asked whether it
 * handles a method id, and then runs it in place of the original body.
 */
public interface ChangeQuickRedirect {
    boolean isSupport(String methodId, Object target, Object[] argsAndTypes);

    Object accessDispatch(String methodId, Object target, Object[] argsAndTypes);
}
