package com.alipay.instantrun;

/**
 * Stand-in for the host's patch runtime: a patched constructor body, run on the new object.
 */
public interface ConstructorCode {
    void afterSuper(Object target);
}
