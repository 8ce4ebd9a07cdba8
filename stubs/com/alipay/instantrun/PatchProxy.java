package com.alipay.instantrun;

/**
 * Stand-in for the host's patch runtime: hands a call to the loaded patch when the patch handles
 * its method id. Argument arrays hold the arguments, then their types, then the return type.
 */
public final class PatchProxy {
    private PatchProxy() {
    }

    public static ConstructorCode proxy(ChangeQuickRedirect redirect, String methodId) {
        return proxy(redirect, methodId, new Object[0]);
    }

    public static ConstructorCode proxy(ChangeQuickRedirect redirect, String methodId, Object[] args) {
        if (!redirect.isSupport(methodId, null, args)) {
            return null;
        }
        return (ConstructorCode) redirect.accessDispatch(methodId, null, args);
    }

    public static PatchProxyResult proxy(Object target, ChangeQuickRedirect redirect, String methodId, Class<?> returnType) {
        return proxy(new Object[]{returnType}, target, redirect, methodId);
    }

    public static PatchProxyResult proxy(Object arg, Object target, ChangeQuickRedirect redirect, String methodId,
                                         Class<?> argType, Class<?> returnType) {
        return proxy(new Object[]{arg, argType, returnType}, target, redirect, methodId);
    }

    public static PatchProxyResult proxy(Object[] argsAndTypes, Object target, ChangeQuickRedirect redirect, String methodId) {
        PatchProxyResult proxyResult = new PatchProxyResult();
        if (redirect.isSupport(methodId, target, argsAndTypes)) {
            proxyResult.isSupported = true;
            proxyResult.result = redirect.accessDispatch(methodId, target, argsAndTypes);
        }
        return proxyResult;
    }
}
