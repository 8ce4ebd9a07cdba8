/*
 * Implements the trace-debug hook for a tiny app. It decides once per instance whether trace
 * debugging is allowed, clears the HTTP cache on request, and connects the trace panel and
 * framework collector to the app lifecycle. onInit and onStart store the reporter and mode that
 * onTinyPageLoaded later passes to FrameworkTraceCollector.startMonitor. onStop nulls only the
 * reporter, so a page loaded afterwards in a debug mode hands null to the collector. Every method
 * first offers its call to PatchProxy and returns the patched result whenever that result reports
 * isSupported.
 */
package com.alipay.android.phone.wallet.tracedebug.extension;

import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.tracedebug.core.TraceDataReporter;
import com.alibaba.ariver.tracedebug.core.TraceDebugMode;
import com.alibaba.ariver.tracedebug.point.TraceDebugPoint;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.wallet.tracedebug.capture.FrameworkTraceCollector;
import com.alipay.android.phone.wallet.tracedebug.panel.TraceDebugEvent;
import com.alipay.android.phone.wallet.tracedebug.panel.TraceViewManager;
import com.alipay.instantrun.ChangeQuickRedirect;
import com.alipay.instantrun.ConstructorCode;
import com.alipay.instantrun.PatchProxy;
import com.alipay.instantrun.PatchProxyResult;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.LauncherApplicationAgent;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.provider.H5HttpCacheProvider;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;

import java.util.HashMap;

@MpaasClassInfo(ExportJarName = "api", BundleName = "android-phone-wallet-tracedebug", Product = "TraceDebug", Level = "product")
public class TinyAppTraceDebugExtension implements TraceDebugPoint {
    /**
     * When non-null, each method forwards its arguments to PatchProxy under its own id string and
     * skips its body if the proxy result is supported.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final String logTag = "MyTraceDebug:" + TinyAppTraceDebugExtension.class.getSimpleName();
    private App app;
    private TraceDataReporter traceDataReporter;
    private TraceDebugMode traceDebugMode;
    /**
     * Boxed so that null means not yet decided; the first supportTraceDebug call fills it, and
     * later calls return it unchanged whatever appId they pass.
     */
    private Boolean traceDebugSupported;

    /**
     * With no redirect installed this does nothing, so app, reporter and mode stay null until
     * onInit or onStart sets them.
     */
    public TinyAppTraceDebugExtension() {
        ChangeQuickRedirect redirect = changeQuickRedirect;
        if (redirect != null) {
            ConstructorCode constructorCode = PatchProxy.proxy(redirect, "1");
            if (constructorCode != null) {
                constructorCode.afterSuper(this);
                return;
            }
        }
    }

    public boolean supportTraceDebug(String appId) {
        ChangeQuickRedirect redirect = changeQuickRedirect;
        if (redirect != null) {
            PatchProxyResult proxyResult = PatchProxy.proxy(appId, this, redirect, "13", String.class, boolean.class);
            if (proxyResult.isSupported) {
                return (Boolean) proxyResult.result;
            }
        }
        boolean supported = false;
        // The cached answer wins before any SDK or config check, so a config change after the
        // first call has no effect on this instance.
        if (this.traceDebugSupported != null) {
            return this.traceDebugSupported.booleanValue();
        }
        // API level 21 and below always yields false, and that false is cached like any other
        // result.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            try {
                ConfigService configService = (ConfigService) LauncherApplicationAgent.getInstance().getMicroApplicationContext().findServiceByInterface(ConfigService.class.getName());
                // Enabled unless the h5_tracedebug config value is exactly "0"; a missing
                // ConfigService also counts as enabled.
                if (configService == null || !TextUtils.equals("0", configService.getConfig("h5_tracedebug"))) {
                    supported = true;
                }
            } catch (Exception e) {
                H5Log.e(logTag, e);
                supported = true;
            }
        }
        this.traceDebugSupported = Boolean.valueOf(supported);
        H5Log.d(logTag, "supportTraceDebug: " + supported);
        return supported;
    }

    /**
     * activeApp is not used; the result is true even when no cache provider is registered, and
     * false only when the lookup or the cleaning throws.
     */
    public boolean clearCache(App activeApp) {
        ChangeQuickRedirect redirect = changeQuickRedirect;
        if (redirect != null) {
            PatchProxyResult proxyResult = PatchProxy.proxy(activeApp, this, redirect, "2", App.class, boolean.class);
            if (proxyResult.isSupported) {
                return (Boolean) proxyResult.result;
            }
        }
        H5Log.d(logTag, "call clearCache");
        try {
            H5HttpCacheProvider httpCacheProvider = (H5HttpCacheProvider) H5Utils.getProvider(H5HttpCacheProvider.class.getName());
            if (httpCacheProvider != null) {
                httpCacheProvider.cleanHttpCache();
            }
            return true;
        } catch (Exception e) {
            H5Log.e(logTag, "clearCacheError", e);
            return false;
        }
    }

    /**
     * Must run before onTinyPageLoaded, because it resets the shared TraceViewManager singleton
     * and initialises the collector that startMonitor relies on.
     */
    public void onInit(App activeApp, TraceDataReporter dataReporter, TraceDebugMode traceDebugMode) {
        ChangeQuickRedirect redirect = changeQuickRedirect;
        if (redirect != null) {
            if (PatchProxy.proxy(new Object[]{activeApp, dataReporter, traceDebugMode, App.class, TraceDataReporter.class, TraceDebugMode.class, void.class}, this, redirect, "8").isSupported) {
                return;
            }
        }
        H5Log.d(logTag, "onInit mTraceDebugMode: " + traceDebugMode);
        this.traceDataReporter = dataReporter;
        this.traceDebugMode = traceDebugMode;
        this.app = activeApp;
        TraceViewManager traceViewManager = TraceViewManager.getInstance();
        traceViewManager.visible = false;
        traceViewManager.statusView = null;
        // The panel starts paused only when the td_hidePanel start param is the string "true"; a
        // missing param defaults to "false".
        traceViewManager.paused = activeApp.getStartParams().getString("td_hidePanel", "false").equals("true");
        FrameworkTraceCollector.initCollector();
    }

    /**
     * Refreshes reporter and mode only; the app and the panel state set in onInit are left as they
     * are.
     */
    public void onStart(TraceDataReporter dataReporter, TraceDebugMode traceDebugMode) {
        ChangeQuickRedirect redirect = changeQuickRedirect;
        if (redirect != null) {
            if (PatchProxy.proxy(new Object[]{dataReporter, traceDebugMode, TraceDataReporter.class, TraceDebugMode.class, void.class}, this, redirect, "10").isSupported) {
                return;
            }
        }
        H5Log.d(logTag, "onStart mTraceDebugMode: " + traceDebugMode);
        this.traceDataReporter = dataReporter;
        this.traceDebugMode = traceDebugMode;
    }

    public void onStop() {
        ChangeQuickRedirect redirect = changeQuickRedirect;
        if (redirect != null && PatchProxy.proxy(this, redirect, "11", void.class).isSupported) {
            return;
        }
        H5Log.d(logTag, "onStop");
        // traceDebugMode is kept, so onTinyPageLoaded can still pass this null reporter to the
        // collector.
        this.traceDataReporter = null;
    }

    public void onTinyPageLoaded(Page activePage) {
        ChangeQuickRedirect redirect = changeQuickRedirect;
        if (redirect != null && PatchProxy.proxy(activePage, this, redirect, "12", Page.class, void.class).isSupported) {
            return;
        }
        // Only TRACE_DEBUG and EXPERIENCE_DEBUG monitor pages; the cast below assumes every Page
        // here is also an H5Page.
        if ((this.traceDebugMode == TraceDebugMode.TRACE_DEBUG || this.traceDebugMode == TraceDebugMode.EXPERIENCE_DEBUG) && activePage != null) {
            H5Page page = (H5Page) activePage;
            // The panel is shown before monitoring starts, so it is visible when the first
            // collected data arrives.
            TraceViewManager.getInstance().handlePanelState(TraceDebugEvent.SHOW);
            H5Log.d(logTag, "dump page framework data - " + page);
            FrameworkTraceCollector.startMonitor(this.traceDataReporter, page);
        }
    }

    /**
     * Returns 0 when the page is null or none of the four known events was collected; otherwise
     * the first key present, in the order NBStartApp, FWAppCreate, FWAppStart, AppStart, sets the
     * base.
     */
    public long getTinyAppStartupBaseTime(Page startupPage) {
        ChangeQuickRedirect redirect = changeQuickRedirect;
        if (redirect != null) {
            PatchProxyResult proxyResult = PatchProxy.proxy(startupPage, this, redirect, "6", Page.class, long.class);
            if (proxyResult.isSupported) {
                return (Long) proxyResult.result;
            }
        }
        long baseTime = 0;
        if (startupPage != null) {
            HashMap<String, JSONObject> events = FrameworkTraceCollector.collectFrameworkEvents((H5Page) startupPage);
            String baseKey = null;
            if (events.containsKey("NBStartApp")) {
                baseKey = "NBStartApp";
            } else if (events.containsKey("FWAppCreate")) {
                baseKey = "FWAppCreate";
            } else if (events.containsKey("FWAppStart")) {
                baseKey = "FWAppStart";
            } else if (events.containsKey("AppStart")) {
                baseKey = "AppStart";
            }
            if (baseKey != null) {
                // converts the elapsed-realtime timestamp into wall-clock time
                baseTime = (System.currentTimeMillis() - SystemClock.elapsedRealtime()) + events.get(baseKey).getLongValue("_tms");
            }
        }
        H5Log.d(logTag, "getTinyAppStartupBaseTime: " + baseTime);
        return baseTime;
    }

    /**
     * Unpatched, the native perf collector is never disabled, whatever the scene.
     */
    public boolean disableNativePerfCollector(String fromScene) {
        ChangeQuickRedirect redirect = changeQuickRedirect;
        if (redirect != null) {
            PatchProxyResult proxyResult = PatchProxy.proxy(fromScene, this, redirect, "3", String.class, boolean.class);
            if (proxyResult.isSupported) {
                return (Boolean) proxyResult.result;
            }
        }
        return false;
    }

    /**
     * Unpatched, no WebView resource URL is filtered out.
     */
    public boolean filterWebViewResource(String url) {
        ChangeQuickRedirect redirect = changeQuickRedirect;
        if (redirect != null) {
            PatchProxyResult proxyResult = PatchProxy.proxy(url, this, redirect, "4", String.class, boolean.class);
            if (proxyResult.isSupported) {
                return (Boolean) proxyResult.result;
            }
        }
        return false;
    }

    /**
     * Fixed beat interval of 500 unless a patch supplies another value.
     */
    public long getNativePerfCollectorBeatTime() {
        ChangeQuickRedirect redirect = changeQuickRedirect;
        if (redirect != null) {
            PatchProxyResult proxyResult = PatchProxy.proxy(this, redirect, "5", long.class);
            if (proxyResult.isSupported) {
                return (Long) proxyResult.result;
            }
        }
        return 500L;
    }

    /**
     * No work of its own; only a patch can give it behaviour.
     */
    public void onFinalized() {
        ChangeQuickRedirect redirect = changeQuickRedirect;
        if (redirect != null) {
            PatchProxy.proxy(this, redirect, "7", void.class);
        }
    }

    /**
     * Like onFinalized, this only forwards to a patch when one is installed.
     */
    public void onInitialized() {
        ChangeQuickRedirect redirect = changeQuickRedirect;
        if (redirect != null) {
            PatchProxy.proxy(this, redirect, "9", void.class);
        }
    }
}
