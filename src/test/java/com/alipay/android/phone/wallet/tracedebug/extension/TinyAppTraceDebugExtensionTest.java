/*
 * Drives TinyAppTraceDebugExtension as the container does, over pages built by
 * TraceDebugExample.loadedPage. It checks the FRAMEWORK, STARTUP and DUMP records the extension
 * sends, the messages it logs through the reporter, and the panel's visibility. setUp registers
 * host services before each test and keeps the image service, so an uploaded screenshot can be
 * found. The panel state lives in the TraceViewManager singleton, and one extension instance may
 * be initialised several times. For that reason, tests wait for the DUMP record before checking,
 * or reset visible by hand.
 */
package com.alipay.android.phone.wallet.tracedebug.extension;

import static com.alipay.android.phone.wallet.tracedebug.TraceDebugExample.idleUntil;
import static com.alipay.android.phone.wallet.tracedebug.TraceDebugExample.loadedPage;
import static com.alipay.android.phone.wallet.tracedebug.TraceDebugExample.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.api.track.Event;
import com.alibaba.ariver.resource.api.models.T2Store;
import com.alibaba.ariver.tracedebug.core.TraceDataReporter;
import com.alibaba.ariver.tracedebug.core.TraceDebugMode;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.mobilecommon.multimedia.api.MultimediaImageService;
import com.alipay.android.phone.wallet.tracedebug.TraceDebugExample;
import com.alipay.android.phone.wallet.tracedebug.panel.TraceViewManager;
import com.alipay.mobile.base.config.ConfigService;
import com.alipay.mobile.framework.AlipayApplication;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.provider.H5HttpCacheProvider;
import com.alipay.mobile.nebula.webview.APWebView;
import com.alipay.mobile.nebulabiz.track.TrackStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TinyAppTraceDebugExtensionTest {
    private Activity activity;
    private File httpCacheDir;
    private ConfigService configService;
    private MultimediaImageService imageService;
    private TinyAppTraceDebugExtension extension;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        httpCacheDir = new File(activity.getCacheDir(), "http");
        httpCacheDir.mkdirs();
        configService = new ConfigService();
        imageService = TraceDebugExample.registerHostServices(configService, httpCacheDir);
        extension = new TinyAppTraceDebugExtension();
    }

    @Test
    public void pageLoadReportsFiguresStartupAuditAndScreenshot() throws Exception {
        H5Page page = loadedPage(new Bundle(), activity);
        TraceDataReporter reporter = new TraceDataReporter(extension, page, page.getUrl());
        extension.onInit(page.getApp(), reporter, TraceDebugMode.TRACE_DEBUG);
        extension.onStart(reporter, TraceDebugMode.TRACE_DEBUG);
        extension.onTinyPageLoaded(page);
        // The panel is visible as soon as onTinyPageLoaded returns. It is hidden again by the time
        // DUMP and the audit message have arrived.
        assertTrue(TraceViewManager.getInstance().visible);
        idleUntil(() -> record(reporter, "DUMP") != null && reporter.messages.contains("autoAudit null"));
        assertFalse(TraceViewManager.getInstance().visible);

        JSONObject figures = JSONObject.parseObject(record(reporter, "FRAMEWORK").data);
        // Boot-clock events are moved by adding toStartup, which is elapsed_tms minus
        // tinyapp_startup_tms; js_pageLoaded at 2000 becomes 2000 + toStartup.
        long startup = figures.getLongValue("tinyapp_startup_tms");
        long toStartup = figures.getLongValue("elapsed_tms") - startup;
        JSONObject raw = figures.getJSONObject("raw_trackevent");
        JSONObject uc = figures.getJSONObject("ucData");
        JSONObject points = figures.getJSONObject("points");
        assertEquals(TraceDebugExample.PAGE_LOADED_TMS + toStartup, figures.getLongValue("pageloaded_ts"));
        // The web view's figures replace the uc_t2 event's T2.
        assertEquals(uc.getLongValue("e5") + uc.getLongValue("e0") - uc.getLongValue("sc") + uc.getLongValue("sr") + toStartup,
                figures.getLongValue("t2_ts"));
        // js_t2 takes the script's wall-clock T2 and subtracts both the js_pageLoaded time and
        // elapsed_tms.
        assertEquals(raw.getJSONObject("reportJST2").getLongValue("ucJsT2") - TraceDebugExample.PAGE_LOADED_TMS - figures.getLongValue("elapsed_tms"),
                figures.getLongValue("js_t2"));
        // No isV8Worker start param gives sw.
        assertEquals("sw", figures.getString("worker_type"));
        assertEquals(TraceDebugExample.START_TMS + toStartup, points.getLongValue("NBStartApp"));
        // Wall-clock points such as js_ts0 and t0 are shifted by subtracting tinyapp_startup_tms,
        // not by adding toStartup as boot-clock events are.
        assertEquals(raw.getJSONObject("js_pageBootPerf").getLongValue("js_ts0") - startup, points.getLongValue("js_ts0"));
        assertEquals(uc.getLongValue("e0") + uc.getLongValue("e1") - startup, points.getLongValue("t0"));

        JSONObject startupFigures = JSONObject.parseObject(record(reporter, "STARTUP").data);
        // STARTUP is the later of T2 and page load. With loadedPage's figures, t2_ts is 1950 +
        // toStartup and pageloaded_ts is 2000 + toStartup, so the page load wins here.
        assertEquals(String.valueOf(Math.max(figures.getLongValue("t2_ts"), figures.getLongValue("pageloaded_ts"))), startupFigures.getString("STARTUP"));
        // STARTUP_T2 is js_t2 added to pageloaded_ts.
        assertEquals(String.valueOf(figures.getLongValue("js_t2") + figures.getLongValue("pageloaded_ts")), startupFigures.getString("STARTUP_T2"));
        assertEquals(page.getUrl(), startupFigures.getString("page"));
        // The DUMP record's imageId must name an image that the registered image service holds.
        assertNotNull(imageService.getImage(JSONObject.parseObject(record(reporter, "DUMP").data).getString("imageId")));
    }

    @Test
    public void pageLoadStillReportsStartupAndScreenshotWithoutALaunchFigure() throws Exception {
        // No js_pageLoaded: js_t2 waits for it until the time is up, and the startup is the T2.
        H5Page page = loadedPage(new Bundle(), activity);
        // The imported TrackStore here is the nebulabiz one, the store that loadedPage fills for
        // the page.
        page.getData(TrackStore.class, true).getEventList().removeIf(event -> "js_pageLoaded".equals(event.getKey()));
        TraceDataReporter reporter = new TraceDataReporter(extension, page, page.getUrl());
        // Only onInit is called, with no onStart, and the page is still collected.
        extension.onInit(page.getApp(), reporter, TraceDebugMode.TRACE_DEBUG);
        extension.onTinyPageLoaded(page);
        idleUntil(() -> record(reporter, "DUMP") != null);
        JSONObject figures = JSONObject.parseObject(record(reporter, "FRAMEWORK").data);
        // Without js_pageLoaded no js_t2 is reported, and the startup message carries t2_ts alone.
        assertFalse(figures.containsKey("js_t2"));
        assertTrue(reporter.messages.contains("startupTime AP " + figures.getLongValue("t2_ts")));

        // No uc_t2 (a t2Trace ended its task) and web view figures without a T2: the startup is the page load.
        H5Page loaded = loadedPage(new Bundle(), activity);
        // A second page on the first page's App, so it shares the NBStartApp event. Its web view
        // string holds only e0.
        H5Page noT2Page = new H5Page(loaded.getApp(), loaded.getUrl(), new Bundle(), false, new APWebView("e0:1100"), activity);
        loaded.getData(TrackStore.class, true).getEventList().removeIf(event -> "uc_t2".equals(event.getKey()));
        // The page's events, minus uc_t2, and its T2Store are carried over, so only the T2 sources
        // differ.
        noT2Page.getData(TrackStore.class, true).getEventList().addAll(loaded.getData(TrackStore.class, true).getEventList());
        noT2Page.setData(T2Store.class, loaded.getData(T2Store.class, false));
        noT2Page.getPageData().putIntExtra("t2Trace", 1);
        TraceDataReporter noT2Reporter = new TraceDataReporter(extension, noT2Page, noT2Page.getUrl());
        // The same extension is initialised again, this time for the new reporter.
        extension.onInit(noT2Page.getApp(), noT2Reporter, TraceDebugMode.TRACE_DEBUG);
        extension.onTinyPageLoaded(noT2Page);
        idleUntil(() -> record(noT2Reporter, "DUMP") != null);
        JSONObject noT2Figures = JSONObject.parseObject(record(noT2Reporter, "FRAMEWORK").data);
        assertFalse(noT2Figures.containsKey("t2_ts"));
        // With no T2, STARTUP falls back to pageloaded_ts; the two are compared as strings.
        assertEquals(noT2Figures.getString("pageloaded_ts"), JSONObject.parseObject(record(noT2Reporter, "STARTUP").data).getString("STARTUP"));
    }

    @Test
    public void supportTraceDebugIsOffOnlyForConfigZeroAndKeepsItsFirstAnswer() {
        // The first answer is kept: after 0, setting 1 leaves this instance false, while a new
        // instance treats 1 as on. With ConfigService unregistered, a new instance also answers
        // true, so only 0 turns it off.
        configService.setConfig("h5_tracedebug", "0");
        assertFalse(extension.supportTraceDebug("2021000000000000"));
        configService.setConfig("h5_tracedebug", "1");
        assertFalse(extension.supportTraceDebug("2021000000000000"));
        assertTrue(new TinyAppTraceDebugExtension().supportTraceDebug("2021000000000000"));
        AlipayApplication.getInstance().getMicroApplicationContext().registerService(ConfigService.class.getName(), null);
        assertTrue(new TinyAppTraceDebugExtension().supportTraceDebug("2021000000000000"));
    }

    @Test
    public void clearCacheEmptiesTheHttpCacheAndAnswersTrueWithoutProvider() throws Exception {
        // createNewFile must succeed, so the directory starts without index.html; after clearCache
        // it holds nothing at all.
        assertTrue(new File(httpCacheDir, "index.html").createNewFile());
        // The app argument may be null. With the provider registered as null, clearCache still
        // answers true.
        assertTrue(extension.clearCache(null));
        assertEquals(0, httpCacheDir.list().length);
        AlipayApplication.getInstance().getMicroApplicationContext().registerService(H5HttpCacheProvider.class.getName(), null);
        assertTrue(extension.clearCache(null));
    }

    @Test
    public void onInitHidesThePanelOnRequestAndResetsTheCollector() throws Exception {
        // td_hidePanel hides the panel only for lowercase true; TRUE leaves it shown. Both pages
        // still get a STARTUP record from the same extension, so each onInit lets a new page
        // report its startup.
        assertPanelShownAndStartupSent("true", false);
        assertPanelShownAndStartupSent("TRUE", true);
    }

    private void assertPanelShownAndStartupSent(String hidePanel, boolean shown) throws InterruptedException {
        Bundle startParams = new Bundle();
        startParams.putString("td_hidePanel", hidePanel);
        H5Page page = loadedPage(startParams, activity);
        TraceDataReporter reporter = new TraceDataReporter(extension, page, page.getUrl());
        extension.onInit(page.getApp(), reporter, TraceDebugMode.TRACE_DEBUG);
        extension.onTinyPageLoaded(page);
        assertEquals(shown, TraceViewManager.getInstance().visible);
        idleUntil(() -> record(reporter, "DUMP") != null);
        assertNotNull(record(reporter, "STARTUP"));
    }

    @Test
    public void afterStopAndStartRecordsReachTheNewReporter() throws Exception {
        H5Page page = loadedPage(new Bundle(), activity);
        TraceDataReporter stopped = new TraceDataReporter(extension, page, page.getUrl());
        TraceDataReporter started = new TraceDataReporter(extension, page, page.getUrl());
        // onInit, then onStop, then onStart with a new reporter: every record from the page load
        // goes to started, and stopped gets none. EXPERIENCE_DEBUG is enough for collection.
        extension.onInit(page.getApp(), stopped, TraceDebugMode.TRACE_DEBUG);
        extension.onStop();
        extension.onStart(started, TraceDebugMode.EXPERIENCE_DEBUG);
        extension.onTinyPageLoaded(page);
        idleUntil(() -> record(started, "DUMP") != null);
        assertNotNull(record(started, "FRAMEWORK"));
        assertTrue(stopped.traceData.isEmpty());
    }

    @Test
    public void startupBaseTimeIsTheFirstKnownStartEvent() {
        App app = new App(new Bundle(), new Bundle());
        H5Page page = new H5Page(app, "https://tinyapp.invalid/index.html", new Bundle(), false, null, activity);
        // When neither store holds a start event, or there is no page, the base time is 0.
        assertEquals(0, extension.getTinyAppStartupBaseTime(page));
        assertEquals(0, extension.getTinyAppStartupBaseTime(null));

        // AppStart at 300 sits on the page and FWAppStart at 500 on the app. The expected base
        // uses 500, so here the app's FWAppStart wins.
        page.getData(TrackStore.class, true).getEventList().add(new Event("AppStart", 300));
        app.getData(TrackStore.class, true).getEventList().add(new Event("FWAppStart", 500));
        // Boot time can shift between reads, so two readings bracket the one the extension takes.
        // The base is wall-clock boot time plus 500.
        long before = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        long baseTime = extension.getTinyAppStartupBaseTime(page);
        long after = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        assertTrue(before + 500 <= baseTime && baseTime <= after + 500);
    }

    @Test
    public void pageLoadCollectsNothingBeforeAModeOrForNoPage() {
        H5Page page = loadedPage(new Bundle(), activity);
        // visible lives on the singleton and an earlier test may have left it true, so it is
        // cleared first.
        TraceViewManager.getInstance().visible = false;
        // Before onInit there is no mode, and the panel stays hidden.
        extension.onTinyPageLoaded(page);
        assertFalse(TraceViewManager.getInstance().visible);
        TraceDataReporter reporter = new TraceDataReporter(extension, page, page.getUrl());
        extension.onInit(page.getApp(), reporter, TraceDebugMode.TRACE_DEBUG);
        // After onInit, a null page does nothing and does not throw.
        extension.onTinyPageLoaded(null);
        assertFalse(TraceViewManager.getInstance().visible);
    }
}
