/*
 * Plays the host container around TinyAppTraceDebugExtension, and also serves as a fixture
 * library: the other tests import its static helpers. registerHostServices puts the host's
 * services into the app's MicroApplicationContext. loadedPage builds an App and H5Page whose track
 * stores already hold a finished load. run then calls onInit, onStart and onTinyPageLoaded in that
 * order. Results arrive after those calls return, so idleUntil pumps the main looper until the
 * DUMP record and a message are in. Only then are clearCache and onStop called and the reporter's
 * records and messages printed.
 */
package com.alipay.android.phone.wallet.tracedebug;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.api.track.Event;
import com.alibaba.ariver.resource.api.models.T2Store;
import com.alibaba.ariver.tracedebug.bean.TraceDataBean;
import com.alibaba.ariver.tracedebug.core.TraceDataReporter;
import com.alibaba.ariver.tracedebug.core.TraceDebugMode;
import com.alipay.android.phone.mobilecommon.multimedia.api.MultimediaImageService;
import com.alipay.android.phone.wallet.tracedebug.extension.TinyAppTraceDebugExtension;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.AlipayApplication;
import com.alipay.mobile.framework.MicroApplicationContext;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.provider.H5HttpCacheProvider;
import com.alipay.mobile.nebula.webview.APWebView;
import com.alipay.mobile.nebulabiz.track.TrackStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Does the container's part: registers the host's services, loads a tiny app's home page and calls
 * the extension as the container would, then prints what it answered and every record the
 * reporter got. Start it with: mvn -q test -Dtest=TraceDebugExample
 */
@RunWith(RobolectricTestRunner.class)
public class TraceDebugExample {
    /** Times in ms since boot at which the page's events are recorded; NBStartApp is the start. */
    public static final long START_TMS = 1000, LOAD_URL_TMS = 1200, UC_T2_TMS = 1800, PAGE_LOADED_TMS = 2000;

    /** Registers the host's config, image upload service and HTTP cache provider. */
    public static MultimediaImageService registerHostServices(ConfigService configService, File httpCacheDir) {
        // Services are keyed by class name, so a test can later register null under the same name
        // to make one look absent, as the extension tests do for ConfigService and
        // H5HttpCacheProvider. The image service is returned so a test can look up the screenshot
        // that the DUMP record names by imageId.
        MicroApplicationContext context = AlipayApplication.getInstance().getMicroApplicationContext();
        MultimediaImageService imageService = new MultimediaImageService();
        context.registerService(ConfigService.class.getName(), configService);
        context.registerService(MultimediaImageService.class.getName(), imageService);
        // The cache provider works over the given directory; the extension tests assert that
        // clearCache leaves this directory empty.
        context.registerService(H5HttpCacheProvider.class.getName(), new H5HttpCacheProvider(httpCacheDir));
        return imageService;
    }

    /** A tiny app started with the given params, and its home page as the container leaves it once loaded. */
    public static H5Page loadedPage(Bundle startParams, Activity activity) {
        // Event times here are ms since boot, while js_ts0, js_ts1, last_req and ucJsT2 are
        // wall-clock ms, so bootTime converts one to the other: a moment 1300 ms after boot is
        // bootTime + 1300. Two reads of it can differ by a few ms, as the base-time test allows
        // for.
        long bootTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        App app = new App(startParams, new Bundle());
        // getData with create true makes the TrackStore on first use and keeps it on the app, so
        // later calls add to the same list. The start event goes on the app's store and the other
        // events on the page's; the collector merges both.
        app.getData(TrackStore.class, true).getEventList().add(new Event("NBStartApp", START_TMS));
        // The web view's startup figures give a T2 at 1950 ms since boot and a t0 120 ms after the start.
        APWebView webView = new APWebView("e0:" + (bootTime + 1100) + ";e1:20;e5:50;sc:" + (bootTime + 1000) + ";sr:1800");
        // An Activity rather than the Application is passed; with the Application,
        // ScreenCaptureUploaderTest expects captureScreen to give null.
        H5Page page = new H5Page(app, "https://tinyapp.invalid/index.html", new Bundle(), false, webView, activity);
        // js_pageBootPerf carries its times as strings in its attributes. last_req joins a time
        // and a request name with a double underscore, and only the time is reported, as
        // FrameworkTraceCollectorTest asserts with 1700.
        Event bootPerf = new Event("js_pageBootPerf", 2100);
        Map<String, String> bootPerfData = new HashMap<>();
        bootPerfData.put("js_ts0", String.valueOf(bootTime + 1300));
        bootPerfData.put("js_ts1", String.valueOf(bootTime + 1900));
        bootPerfData.put("last_req", (bootTime + 1700) + "__getData");
        bootPerf.setAttrData(bootPerfData);
        // Page events in time order: LoadUrl at 1200, uc_t2 at 1800, js_pageLoaded at 2000, then
        // the boot figures at 2100. The extension test expects pageloaded_ts to be 2000 shifted by
        // elapsed_tms minus tinyapp_startup_tms.
        Collections.addAll(page.getData(TrackStore.class, true).getEventList(), new Event("LoadUrl", LOAD_URL_TMS),
                new Event("uc_t2", UC_T2_TMS), new Event("js_pageLoaded", PAGE_LOADED_TMS), bootPerf);
        // The script's T2 is wall-clock, 300 ms after js_pageLoaded on the boot clock; the
        // extension test expects js_t2 to be ucJsT2 minus 2000 minus elapsed_tms.
        T2Store t2Store = new T2Store();
        t2Store.ucJsT2 = bootTime + 2300;
        page.setData(T2Store.class, t2Store);
        return page;
    }

    /** The first record of the given type that the reporter got, or null. */
    public static TraceDataBean record(TraceDataReporter reporter, String type) {
        // Scans from the oldest record, so a later record of the same type is never returned.
        for (TraceDataBean bean : reporter.traceData) {
            if (type.equals(bean.type)) {
                return bean;
            }
        }
        return null;
    }

    /** Runs the main looper's tasks until done answers true; fails after 30 s. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is wall-clock. The condition is checked before each round, so one that is
        // already true returns without idling. Each round runs the tasks posted to the main
        // looper, then sleeps 50 ms so that work on other threads can progress.
        long endTime = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > endTime) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File httpCacheDir = new File(activity.getCacheDir(), "http");
        httpCacheDir.mkdirs();
        // One file in the HTTP cache lets the printed count after clearCache show whether the
        // cache was emptied.
        Files.write(new File(httpCacheDir, "index.html").toPath(), "<html></html>".getBytes());
        registerHostServices(new ConfigService(), httpCacheDir);
        H5Page page = loadedPage(new Bundle(), activity);
        TinyAppTraceDebugExtension extension = new TinyAppTraceDebugExtension();
        TraceDataReporter reporter = new TraceDataReporter(extension, page, page.getUrl());

        // Asked before onInit with an app id; the extension tests show that each instance keeps
        // its first answer.
        System.out.println("supportTraceDebug: " + extension.supportTraceDebug("2021000000000000"));
        // The container's order: onInit hands over the app and reporter, onStart the reporter and
        // mode, then onTinyPageLoaded starts collection for the page. The extension tests show
        // that onInit alone also lets a page be collected.
        extension.onInit(page.getApp(), reporter, TraceDebugMode.TRACE_DEBUG);
        extension.onStart(reporter, TraceDebugMode.TRACE_DEBUG);
        extension.onTinyPageLoaded(page);
        // Waits for the screenshot record and at least one message, which arrive after
        // onTinyPageLoaded has returned.
        idleUntil(() -> record(reporter, "DUMP") != null && !reporter.messages.isEmpty());
        // Prints clearCache's answer and how many files the HTTP cache still holds; the extension
        // tests expect 0.
        System.out.println("clearCache: " + extension.clearCache(page.getApp()) + ", files left: " + httpCacheDir.list().length);
        extension.onStop();

        for (TraceDataBean bean : reporter.traceData) {
            System.out.println("record: " + bean);
        }
        for (String message : reporter.messages) {
            System.out.println("message: " + message);
        }
    }
}
