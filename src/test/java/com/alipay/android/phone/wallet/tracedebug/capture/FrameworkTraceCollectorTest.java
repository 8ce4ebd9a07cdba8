/*
 * Tests FrameworkTraceCollector in three stages. The first merges track events from the app and
 * page stores into one map keyed by name. The second is the monitor that turns them into a
 * FRAMEWORK record. The third is the web view callback that reads the view's startup figures. The
 * page helper builds an H5Page with no web view on the Application context, with the NebulaX flag
 * chosen per test. The monitor's record arrives after startMonitor returns, so that test waits
 * with idleUntil from TraceDebugExample.
 */
package com.alipay.android.phone.wallet.tracedebug.capture;

import static com.alipay.android.phone.wallet.tracedebug.TraceDebugExample.idleUntil;
import static com.alipay.android.phone.wallet.tracedebug.TraceDebugExample.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.os.Bundle;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.api.track.Event;
import com.alibaba.ariver.resource.api.models.T2Store;
import com.alibaba.ariver.tracedebug.core.TraceDataReporter;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.wallet.tracedebug.extension.TinyAppTraceDebugExtension;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebulax.integration.mpaas.track.TrackStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class FrameworkTraceCollectorTest {
    private static H5Page page(App app, Bundle params, boolean nebulaX) {
        return new H5Page(app, "https://tinyapp.invalid/index.html", params, nebulaX, null, RuntimeEnvironment.getApplication());
    }

    @Test
    public void collectedEventsMergeAppAndBothStoresAndCarryT2Store() {
        App app = new App(new Bundle(), new Bundle());
        H5Page page = page(app, new Bundle(), true);
        // Two TrackStore classes are in play: the imported one from nebulax.integration.mpaas and
        // the nebulabiz one named in full below. Events from both are expected in the result.
        page.getData(TrackStore.class, true).getEventList().add(new Event("LoadUrl", 100));
        // This event's string form has no _key. Since only three entries are expected, it is left
        // out of the map.
        page.getData(TrackStore.class, true).getEventList().add(new Event("unnamed") {
            @Override
            public String toString() {
                return "{name=unnamed,_tms=100}";
            }
        });
        // The app's LoadUrl shares its key with the page's LoadUrl at 100; the assertion of 500
        // shows that the app's value is the one kept.
        app.getData(TrackStore.class, true).getEventList().add(new Event("LoadUrl", 500));
        page.getData(com.alipay.mobile.nebulabiz.track.TrackStore.class, true).getEventList().add(new Event("uc_t2", 700));
        T2Store t2Store = new T2Store();
        t2Store.ucJsT2 = 1234;
        page.setData(T2Store.class, t2Store);

        // Expected entries: LoadUrl, uc_t2 from the nebulabiz store, and reportJST2 made from the
        // T2Store, whose ucJsT2 comes back as the string 1234.
        HashMap<String, JSONObject> events = FrameworkTraceCollector.collectFrameworkEvents(page);
        assertEquals(3, events.size());
        assertEquals(500, events.get("LoadUrl").getLongValue("_tms"));
        assertEquals(700, events.get("uc_t2").getLongValue("_tms"));
        assertEquals("1234", events.get("reportJST2").getString("ucJsT2"));
    }

    @Test
    public void monitorTasksFollowTheirRules() throws Exception {
        // The scene's start time is set 4 s in the past. nbx_startNebulaActivity, recorded at 0,
        // is expected to be reported as this value instead.
        long startClientTime = System.currentTimeMillis() - 4000;
        Bundle scene = new Bundle();
        scene.putLong("ariverStartClientTime", startClientTime);
        Bundle params = new Bundle();
        // isV8Worker as uppercase TRUE yields worker_type v8; without it, the extension test gets
        // sw.
        params.putString("isV8Worker", "TRUE");
        H5Page page = page(new App(new Bundle(), scene), params, false);
        Event bootPerf = new Event("js_pageBootPerf", 2100);
        // last_req is given as 1700__getData, and only 1700 is expected back.
        bootPerf.setAttrData(Collections.singletonMap("last_req", "1700__getData"));
        for (Event event : new Event[]{new Event("LoadUrl", 1200), new Event("js_pageLoaded", 2000),
                new Event("nbx_startNebulaActivity", 0), bootPerf}) {
            page.getData(com.alipay.mobile.nebulabiz.track.TrackStore.class, true).getEventList().add(event);
        }
        // A t2Trace of 1 in the page data is expected to leave t2_ts out of the figures.
        page.getPageData().putIntExtra("t2Trace", 1);
        // The reporter has no page or URL; the monitor gets the page as a direct argument.
        TraceDataReporter reporter = new TraceDataReporter(new TinyAppTraceDebugExtension(), null, null);
        // startupReported is static, so this value is shared by every user of the collector in
        // this class loader.
        FrameworkTraceCollector.startupReported = true;

        FrameworkTraceCollector.startMonitor(reporter, page);
        idleUntil(() -> record(reporter, "FRAMEWORK") != null);
        JSONObject figures = JSONObject.parseObject(record(reporter, "FRAMEWORK").data);
        JSONObject points = figures.getJSONObject("points");
        assertEquals("v8", figures.getString("worker_type"));
        assertFalse(figures.containsKey("t2_ts"));
        // No js_ts0 attribute is given, so js_ts0 is expected at the LoadUrl time plus
        // elapsed_tms: 1200 + elapsed_tms.
        assertEquals(1200 + figures.getLongValue("elapsed_tms"), points.getLongValue("js_ts0"));
        assertEquals(1700, figures.getLongValue("last_req"));
        assertEquals(startClientTime, points.getLongValue("nbx_startNebulaActivity"));
    }

    @Test
    public void webViewFiguresRecomputeT2OnlyWhileCollecting() {
        // A session built directly on a page with no app. Its timeOffset and its points object are
        // filled in by hand.
        FrameworkTraceCollector.MonitorSession session = new FrameworkTraceCollector.MonitorSession(
                new TraceDataReporter(new TinyAppTraceDebugExtension(), null, null), page(null, new Bundle(), false));
        session.timeOffset = 1000;
        session.result.put("points", new JSONObject());
        CountDownLatch latch = new CountDownLatch(1);
        session.ucCollecting = true;
        // With collecting on, T2 is e5 + e0 − sc + sr plus the offset: 50 + 1100 − 1000 + 1800 +
        // 1000 = 2950. t0 is e0 + e1 = 1120. The callback releases the latch.
        new FrameworkTraceCollector.MonitorSession.UcDataCallback(session, latch).onReceiveValue("e0:1100;e1:20;e5:50;sc:1000;sr:1800");
        assertEquals(0, latch.getCount());
        assertEquals(2950, (long) session.result.getLong("t2_ts"));
        assertEquals(1120, session.result.getJSONObject("points").getLongValue("t0"));

        session.ucCollecting = false;
        // With collecting off, a new e0 of 1300 changes neither figure; they stay at 2950 and
        // 1120.
        new FrameworkTraceCollector.MonitorSession.UcDataCallback(session, latch).onReceiveValue("e0:1300;e1:20;e5:50;sc:1000;sr:1800");
        assertEquals(2950, (long) session.result.getLong("t2_ts"));
        assertEquals(1120, session.result.getJSONObject("points").getLongValue("t0"));

        CountDownLatch unanswered = new CountDownLatch(1);
        // A pair with no colon is expected to throw ArrayIndexOutOfBoundsException out of
        // onReceiveValue and to leave this latch at one.
        assertThrows(ArrayIndexOutOfBoundsException.class,
                () -> new FrameworkTraceCollector.MonitorSession.UcDataCallback(session, unanswered).onReceiveValue("e0:1100;e1"));
        assertEquals(1, unanswered.getCount());
    }
}
