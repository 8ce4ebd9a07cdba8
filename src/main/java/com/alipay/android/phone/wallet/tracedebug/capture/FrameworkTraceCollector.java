/*
 * Gathers startup and page-load timing for one H5 page and reports it through a TraceDataReporter.
 * startMonitor builds a MonitorSession holding the page, the reporter, a JSON result and a queue
 * of task keys, then runs MonitorTask on a background executor. Every three seconds, for up to
 * about fifteen seconds, MonitorTask calls collectFrameworkEvents, which reads track events from
 * the page and its parent node and turns each into a JSON object keyed by its _key; each pass
 * removes the tasks it could fill into result. It then refines t2_ts from the web view's startup
 * statistics, sends a FRAMEWORK record, sends startup figures once per startupReported cycle
 * (reset by initCollector), and starts a screenshot upload.
 */
package com.alipay.android.phone.wallet.tracedebug.capture;

import android.os.SystemClock;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.alibaba.ariver.app.PageNode;
import com.alibaba.ariver.kernel.api.node.DataNode;
import com.alibaba.ariver.kernel.api.track.Event;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.ExecutorUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.T2Store;
import com.alibaba.ariver.tracedebug.bean.TraceDataBean;
import com.alibaba.ariver.tracedebug.core.TraceDataReporter;
import com.alibaba.ariver.tracedebug.core.TraceProtocolType;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alipay.android.phone.mobilecommon.multimedia.api.MultimediaImageService;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageUpRequest;
import com.alipay.android.phone.wallet.tracedebug.panel.TraceDebugEvent;
import com.alipay.android.phone.wallet.tracedebug.panel.TraceViewManager;
import com.alipay.mobile.framework.AlipayApplication;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.nebula.util.H5Utils;
import com.alipay.mobile.nebula.webview.APWebView;
import com.alipay.mobile.nebula.webview.APWebViewPerformance;
import com.alipay.mobile.nebulax.integration.mpaas.track.TrackStore;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@MpaasClassInfo(BundleName = "android-phone-wallet-tracedebug", ExportJarName = "unknown", Level = "product", Product = "TraceDebug")
public class FrameworkTraceCollector {
    /**
     * Used in collectNodeEvents to turn a serialized T2Store into a String-to-String map for the
     * synthetic reportJST2 event.
     */
    private static final TypeReference<Map<String, String>> STRING_MAP_TYPE =
            new StringMapTypeReference(); //T2Store数据转换用的Map类型
    /**
     * Shared by every session: MonitorTask sends the startup figures only while this is false and
     * then sets it, and initCollector clears it so the next monitor reports again.
     */
    static boolean startupReported = false; //启动数据是否已上报
    /**
     * Set by the static block below and invoked reflectively by DelayedTraceSendTask; it stays
     * null if no declared method matches.
     */
    static Method sendTraceMethod; //发送轨迹消息的方法
    private static final String TAG = "MyTraceDebug:" + FrameworkTraceCollector.class.getSimpleName();
    /**
     * Pulls key=value pairs out of an event's toString text. A key runs up to '=' and may not
     * contain ',' or '{', and a value stops at ',' or '}'. For a text like
     * {_key=LoadUrl,_tms=1200} it yields _key→LoadUrl and _tms→1200. Spaces are not excluded, so a
     * space after a comma stays in the next key.
     */
    private final static Pattern KEY_VALUE_PATTERN = Pattern.compile("([^,\\{]*)=([^,\\}]*)");

    static {
        // Scans all declared methods of TraceDataReporter, including non-public ones, for one that
        // takes (TraceProtocolType, Object) and has a Void.class return type; if several match,
        // the last one seen wins.
        for (Method method : TraceDataReporter.class.getDeclaredMethods()) {
            Class<?>[] paramTypes = method.getParameterTypes();
            if (method.getReturnType() == Void.class && paramTypes.length == 2
                    && paramTypes[0] == TraceProtocolType.class
                    && paramTypes[1] == Object.class) {
                H5Log.d(TAG, "Find send trace method" + method);
                // setAccessible lets the later invoke reach the method even when it is not public.
                method.setAccessible(true);
                sendTraceMethod = method;
            }
        }
    }

    /**
     * 获取框架自动埋堆的轨迹数据<基础轨迹数据>
     */
    public static HashMap<String, JSONObject> collectFrameworkEvents(H5Page targetH5Page) {
        H5Log.d(TAG, "collect framework events");
        // The result map is keyed by each event's _key. Events are read from the page first, then
        // from its parent data node, then, for NebulaX pages, from the page's nebulabiz store, so
        // a later event with the same _key replaces an earlier one. An exception ends collection
        // and returns what has been added so far.
        boolean isNebulaX = targetH5Page.isNebulaX();
        HashMap<String, JSONObject> eventMaps = new HashMap();
        try {
            List<Event> eventList = collectNodeEvents(targetH5Page, isNebulaX);//收集事件
            if (targetH5Page.getParentNode() instanceof DataNode) {
                //收集app事件
                eventList.addAll(collectNodeEvents((DataNode) targetH5Page.getParentNode(), isNebulaX));
            }
            if (isNebulaX) {
                // NebulaX pages get a second pass with false so that the nebulabiz TrackStore on
                // the same page is read too.
                eventList.addAll(collectNodeEvents(targetH5Page, false));//收集nebulabiz事件
            }
            Iterator<Event> it = eventList.iterator();
            while (it.hasNext()) {
                Event event = it.next();
                String eventInfo = event.toString();
                H5Log.d(TAG, "Load event " + event.getKey() + "::" + event.getValue());
                Map<String, String> element = new HashMap();
                // The event's own toString text is parsed, so every value in element is a String;
                // callers later read numbers such as _tms with getLongValue, which converts them.
                Matcher matcher = KEY_VALUE_PATTERN.matcher(eventInfo);
                while (matcher.find()) {
                    element.put(matcher.group(1), matcher.group(2));
                }
                // Round-tripping through a JSON string turns the plain map into a fastjson
                // JSONObject.
                JSONObject eleObj = JSONObject.parseObject(JSONObject.toJSONString(element));//转成json格式
                // Events whose text yields no _key pair are dropped.
                if (eleObj.containsKey("_key")) {
                    eventMaps.put(eleObj.getString("_key"), eleObj);
                }
            }
            H5Log.d(TAG, "framework eventmaps: " + eventMaps.toString());
        } catch (Exception e) {
        }
        return eventMaps;
    }

    /**
     * 收集节点上的轨迹事件和T2数据
     */
    private static List<Event> collectNodeEvents(DataNode targetNode, boolean isNebulaX) {
        // Reads the track event list from the node's TrackStore, choosing the NebulaX or the
        // nebulabiz store by isNebulaX. It then appends one synthetic behavior event named
        // reportJST2 whose attributes are the T2Store's fields as strings. If a store lookup or
        // conversion throws, the events gathered so far are returned.
        List<Event> eventList = new ArrayList();

        try {
            if (isNebulaX) {
                TrackStore trackStore = targetNode.getData(TrackStore.class, true);//收集nbx事件
                eventList.addAll(trackStore.getEventList());
            } else {
                com.alipay.mobile.nebulabiz.track.TrackStore trackStore =
                        targetNode.getData(com.alipay.mobile.nebulabiz.track.TrackStore.class, true);
                eventList.addAll(trackStore.getEventList());
            }
            T2Store t2Store = targetNode.getData(T2Store.class, false);//获取t2数据
            H5Log.d(TAG, "Receive T2Store data:" + t2Store);
            if (t2Store != null) {
                // The name reportJST2 becomes the _key seen in collectFrameworkEvents, where the
                // js_t2 task looks it up and reads its ucJsT2 attribute.
                Event.Behavior behavior = new Event.Behavior("reportJST2");
                behavior.setType("reportJST2");
                behavior.setAttrData(JSON.parseObject(JSON.toJSONString(t2Store), STRING_MAP_TYPE));
                eventList.add(behavior);
            }
        } catch (Exception e) {
        }
        return eventList;
    }

    public static void initCollector() {
        H5Log.d(TAG, "init framework collector");
        // Clearing this lets the next MonitorTask send startup figures again.
        startupReported = false;
    }

    public static void startMonitor(TraceDataReporter reporter, H5Page targetH5Page) {
        H5Log.d(TAG, "start framework monitor");
        // Each call builds a fresh session, so sessions share only the static startupReported flag
        // and whatever the reporter holds.
        MonitorSession session = new MonitorSession(reporter, targetH5Page);

        // A new session has taskCount 0, so the setup below runs once per call.
        if (session.taskCount <= 0 || session.taskQueue.size() >= session.taskCount) {
            // 系统时间与开机时间的差值,用于把开机以来的时间换算成系统时间
            session.timeOffset = System.currentTimeMillis() - SystemClock.elapsedRealtime();
            // Adding timeOffset to an elapsedRealtime-based stamp gives wall-clock milliseconds:
            // an offset of 1,700,000,000,000 plus 2,000 gives 1,700,000,002,000. The offset itself
            // is sent as elapsed_tms.
            session.result.put("elapsed_tms", Long.valueOf(session.timeOffset));
            session.result.put("tinyapp_startup_tms", Long.valueOf(session.reporter.getTinyAppStartupBaseTime()));
            // 添加要收集的轨迹数据的key
            session.addTask("raw_trackevent");
            session.addTask("worker_type");
            session.addTask("pageloaded_ts");
            session.addTask("t2_ts");
            session.addTask("js_ts0");
            session.addTask("points");
            session.addTask("js_t2");
            // The monitor sleeps and blocks, so it runs on the URGENT executor rather than on the
            // calling thread.
            ExecutorUtils.execute(ExecutorType.URGENT, new MonitorSession.MonitorTask(session));
        }
    }

    /*T2Store转Map的类型引用*/
    @MpaasClassInfo(BundleName = "android-phone-wallet-tracedebug", ExportJarName = "unknown", Level = "product", Product = "TraceDebug")
    private static final class StringMapTypeReference extends TypeReference<Map<String, String>> {

    }

    @MpaasClassInfo(BundleName = "android-phone-wallet-tracedebug", ExportJarName = "unknown", Level = "product", Product = "TraceDebug")
    public static class MonitorSession {
        long timeOffset; //系统时间与开机时间的差值
        /**
         * Kept equal to the queue size after each addTask; it is not lowered as tasks finish.
         */
        int taskCount;
        LinkedList<String> taskQueue; //存所有要收集的轨迹数据的key 数组
        /**
         * Log tag for all session work, including the nested tasks and the callback.
         */
        String tag = "MyTraceDebug:" + MonitorSession.class.getSimpleName();

        @MpaasClassInfo(BundleName = "android-phone-wallet-tracedebug", ExportJarName = "unknown", Level = "product", Product = "TraceDebug")
        public static final class DelayedTraceSendTask implements Runnable {
            final MonitorSession session;

            public DelayedTraceSendTask(MonitorSession session) {
                this.session = session;
            }

            public void run() {
                try {
                    // Waits five seconds on an executor thread, then calls the reflectively found
                    // reporter method with autoAudit and a null payload; any failure, including a
                    // missing method, is only logged.
                    Thread.sleep(5000);
                    sendTraceMethod.invoke(session.reporter, TraceProtocolType.autoAudit, null);
                } catch (Exception e) {
                    RVLogger.e(session.tag, "sendTraceMessage error: " + e);
                }
            }
        }

        @MpaasClassInfo(BundleName = "android-phone-wallet-tracedebug", ExportJarName = "unknown", Level = "product", Product = "TraceDebug")
        public static final class UcDataCallback implements ValueCallback {
            final CountDownLatch latch;
            final MonitorSession session;

            public UcDataCallback(MonitorSession session, CountDownLatch countDownLatch) {
                this.session = session;
                this.latch = countDownLatch;
            }

            public final void onReceiveValue(Object obj) {
                String data = (String) obj;
                H5Log.d(session.tag, "uc_data:" + data);
                H5Log.d(session.tag, "collect ucdatas");
                // Statistics arrive as text of the form k:v;k:v. Empty segments are skipped and
                // each remaining one is split at ':' into key and value. A segment without ':'
                // throws here, so the latch is never counted down and waitForUcData times out.
                String[] datas = data.split(";");
                HashMap<String, String> dataMaps = new HashMap<>();
                for (String d : datas) {
                    if (!TextUtils.isEmpty(d)) {
                        String[] kv = d.split(":");
                        dataMaps.put(kv[0], kv[1]);
                    }
                }
                // Only the first callback's raw map is kept as ucData; later callbacks still
                // update t2_ts.
                if (!session.result.containsKey("ucData")) {
                    session.result.put("ucData", JSONObject.parseObject(JSON.toJSONString(dataMaps)));
                }
                // Both figures need all five of e0, e1, e5, sc and sr; if any is missing, the
                // result is left unchanged.
                if (dataMaps.containsKey("e0") && dataMaps.containsKey("e5") && dataMaps.containsKey("sc")
                        && dataMaps.containsKey("sr") && dataMaps.containsKey("e1")) {
                    long sc = Long.parseLong(dataMaps.get("sc"));
                    long sr = Long.parseLong(dataMaps.get("sr"));
                    long e0 = Long.parseLong(dataMaps.get("e0"));
                    long e1 = Long.parseLong(dataMaps.get("e1"));
                    // Example: e5 100, e0 5,000, sc 4,800, sr 1,000 and timeOffset 1,000,000 give
                    // 100 + 200 + 1,000 + 1,000,000 = 1,001,300. With a startup base time of
                    // 1,000,500, the stored t2_ts is 800.
                    long t2Ts = (Long.parseLong(dataMaps.get("e5")) + ((e0 - sc) + sr)) + session.timeOffset;
                    long t0 = (e0 + e1) - session.reporter.getTinyAppStartupBaseTime();
                    // ucCollecting is cleared when waitForUcData times out, so a callback that
                    // arrives late cannot overwrite t2_ts.
                    if (session.ucCollecting) {
                        if (t2Ts > 0) {
                            session.result.put("t2_ts", t2Ts - session.reporter.getTinyAppStartupBaseTime());
                            H5Log.d(session.tag, "re calc t2: " + session.result.getLong("t2_ts"));
                        } else {
                            H5Log.d(session.tag, "re calc t2 illegal: " + t2Ts);
                        }
                        // t0 is written only into an existing points object; the callback never
                        // creates one.
                        if (session.result.containsKey("points")) {
                            session.result.getJSONObject("points").put("t0", t0);
                        }
                    } else {
                        H5Log.d(session.tag, "re calc t2 not allowed: " + t2Ts);
                    }
                }
                // Counting down last releases waitForUcData only after result has been updated.
                latch.countDown();
            }
        }

        @MpaasClassInfo(BundleName = "android-phone-wallet-tracedebug", ExportJarName = "unknown", Level = "product", Product = "TraceDebug")
        private static final class MonitorTask implements Runnable {
            final MonitorSession session;

            private MonitorTask(MonitorSession session) {
                this.session = session;
            }

            @MpaasClassInfo(BundleName = "android-phone-wallet-tracedebug", ExportJarName = "unknown", Level = "product", Product = "TraceDebug")
            private static final class SnapshotReportTask implements Runnable {
                final MonitorTask monitorTask;

                public SnapshotReportTask(MonitorTask monitorTask) {
                    this.monitorTask = monitorTask;
                }

                public void run() {
                    try {
                        // Runs on the main thread. It captures the page as bytes and uploads them
                        // through the MultimediaImageService found in the micro-application
                        // context, with the uploader set as the request's callback. A null capture
                        // is only logged, and any exception is logged.
                        ScreenCaptureUploader screenCaptureUploader = new ScreenCaptureUploader(this.monitorTask.session.reporter, this.monitorTask.session.page);
                        H5Log.d(ScreenCaptureUploader.TAG, "call reportSnapshot");
                        byte[] bitmapBytes = screenCaptureUploader.captureScreen(screenCaptureUploader.h5Page);
                        if (bitmapBytes != null) {
                            H5Log.d(ScreenCaptureUploader.TAG, "bitmap bytes size:" + bitmapBytes.length);
                            APImageUpRequest imageUpRequest = new APImageUpRequest();
                            imageUpRequest.fileData = bitmapBytes;
                            imageUpRequest.callback = screenCaptureUploader;
                            ((MultimediaImageService) AlipayApplication.getInstance()
                                    .getMicroApplicationContext()
                                    .findServiceByInterface(MultimediaImageService.class.getName())).uploadImage(imageUpRequest, "meffect_uxyy");
                        } else {
                            H5Log.d(ScreenCaptureUploader.TAG, "bitmap is null");
                        }
                    } catch (Exception e) {
                        H5Log.e(this.monitorTask.session.tag, "reportSnapshot error", e);
                    }
                }
            }

            public void run() {
                try {
                    String traceType;
                    boolean finished;
                    //计算<暂定轨迹数据的收集内容>的超时时间
                    long endTime = System.currentTimeMillis() + 15000;
                    Iterator<String> taskIterator;
                    // 启动数据未上报时,最多等待两轮T2Store数据
                    int t2StoreRetries = 0;
                    // Each pass sleeps three seconds first, so collection starts at about 3 s.
                    // With the 15-second deadline checked after each pass, there are at most about
                    // five passes, and the loop ends early once the task queue is empty.
                    do {
                        Thread.sleep(3000);
                        H5Log.d(this.session.tag, "execute framework monitor on page: " + this.session.page);
                        if (this.session.page != null) {
                            this.session.result.put("page", this.session.page.getUrl());
                            if (!FrameworkTraceCollector.startupReported) {
                                // Before startup has been reported, up to two passes are skipped
                                // while the page has no T2Store yet. Here continue jumps to the
                                // deadline check, and from the third attempt collection goes ahead
                                // with or without the T2Store.
                                if (t2StoreRetries++ < 2 && this.session.page.getData(T2Store.class, false) == null) {
                                    continue;
                                }
                            }
                            //收集轨迹数据
                            HashMap<String, JSONObject> map = FrameworkTraceCollector.collectFrameworkEvents(this.session.page);
                            // Without js_pageLoaded or uc_t2 the page is treated as not yet
                            // launched, and no task runs in this pass.
                            if (!map.containsKey("js_pageLoaded") && !map.containsKey("uc_t2")) {
                                H5Log.d(this.session.tag, "no launch data");
                            } else {

                                /*
                                 *
                                 * 重要的数据收集开始
                                 *
                                 * */
                                //读取到的轨迹数据的key 在这里对应的就是轨迹的  key
                                taskIterator = this.session.taskQueue.iterator();
                                while (taskIterator.hasNext()) {
                                    traceType = taskIterator.next();
                                    H5Log.d(this.session.tag, "========begin task: " + traceType);

                                    finished = false;
                                    Long pageLoadedTime;
                                    Long bootPerfTime;
                                    Bundle bundle;
                                    switch (traceType) {
                                        case "js_t2":
                                            // js_t2 needs both the synthetic reportJST2 event and
                                            // js_pageLoaded; ucJsT2 is taken as a wall-clock time
                                            // and measured from the page-loaded moment.
                                            if (map.containsKey("reportJST2") && map.containsKey("js_pageLoaded")) {
                                                JSONObject jst2Obj = map.get("reportJST2");
                                                // Example: pageLoaded _tms 2,000 with offset
                                                // 1,000,000 gives pageLoadedTime 1,002,000. A ucJsT2 of
                                                // 1,002,500 gives js_t2 = 500.
                                                pageLoadedTime = map.get("js_pageLoaded").getLongValue("_tms") + this.session.timeOffset;
                                                if (jst2Obj != null && jst2Obj.containsKey("ucJsT2")) {
                                                    bootPerfTime = jst2Obj.getLong("ucJsT2");
                                                    if (bootPerfTime != null && bootPerfTime.longValue() > 0) {
                                                        H5Log.d(this.session.tag, "re calc js_t2: " + bootPerfTime + " after pageLoaded " + (bootPerfTime.longValue() - pageLoadedTime.longValue()));
                                                        this.session.result.put("js_t2", Long.valueOf(bootPerfTime.longValue() - pageLoadedTime.longValue()));
                                                        this.session.result.put("js_t2_origin", bootPerfTime);
                                                        finished = true;
                                                    }
                                                }
                                            }
                                            // Once startup has been reported, the task is dropped
                                            // even without a value; otherwise it is retried each
                                            // pass until it is found or the deadline passes.
                                            if (FrameworkTraceCollector.startupReported || finished) {
                                                H5Log.d(this.session.tag, "========finish task: " + traceType);
                                                taskIterator.remove();
                                            }
                                            break;
                                        case "points":
                                            // points is created once and reused, and
                                            // UcDataCallback later writes t0 into the same object.
                                            if (!this.session.result.containsKey("points")) {
                                                this.session.result.put("points", new JSONObject());
                                            }
                                            JSONObject pointsObj = this.session.result.getJSONObject("points");
                                            for (Map.Entry<String, JSONObject> entry : map.entrySet()) {
                                                String pointName = entry.getKey();
                                                JSONObject pointObj = entry.getValue();
                                                // Every event with both _key and _tms becomes a
                                                // point named by its _key and stored relative to the
                                                // startup base time.
                                                if (pointObj.containsKey("_key") && pointObj.containsKey("_tms")) {
                                                    String pk = pointObj.getString("_key");
                                                    bootPerfTime = pointObj.getLongValue("_tms");
                                                    // A zero _tms on nbx_startNebulaActivity is replaced
                                                    // by ariverStartClientTime from the app's scene
                                                    // params when that key is present; this step casts
                                                    // the page to PageNode.
                                                    if ("nbx_startNebulaActivity".equals(pointName) && bootPerfTime.longValue() == 0) {
                                                        bundle = ((PageNode) this.session.page).getApp().getSceneParams();
                                                        if (bundle.containsKey("ariverStartClientTime")) {
                                                            bootPerfTime = Long.valueOf(bundle.getLong("ariverStartClientTime"));
                                                        }
                                                    }
                                                    //大于1e12的已是系统时间戳,否则是开机以来的时间,需加上时间差
                                                    pointsObj.put(pk, bootPerfTime + (bootPerfTime.longValue() > 1000000000000L ? 0 : this.session.timeOffset) - this.session.reporter.getTinyAppStartupBaseTime());
                                                }
                                                // The js_pageBootPerf event also carries js_ts*
                                                // fields, which are copied into points minus the
                                                // base time without adding the offset. It also
                                                // carries a last_req text whose digits before the
                                                // first "__" are parsed as a time: for
                                                // "1700000001900__x" and base 1,700,000,001,500,
                                                // last_req becomes 400.
                                                if ("js_pageBootPerf".equals(pointName)) {
                                                    Iterator<String> bootPerfIte = pointObj.keySet().iterator();
                                                    while (bootPerfIte.hasNext()) {
                                                        String bootPerfKey = bootPerfIte.next();
                                                        if (bootPerfKey.startsWith("js_ts")) {
                                                            pointsObj.put(bootPerfKey, Long.valueOf(pointObj.getLongValue(bootPerfKey) - this.session.reporter.getTinyAppStartupBaseTime()));
                                                        } else if ("last_req".equals(bootPerfKey)) {
                                                            String lastReq = pointObj.getString("last_req");
                                                            bootPerfTime = Long.valueOf(Long.parseLong(lastReq.substring(0, lastReq.indexOf("__"))));
                                                            this.session.result.put("last_req", Long.valueOf(bootPerfTime.longValue() - this.session.reporter.getTinyAppStartupBaseTime()));
                                                        }
                                                    }
                                                }
                                            }
                                            this.session.result.put("points", pointsObj);
                                            H5Log.d(this.session.tag, "========finish task: " + traceType);
                                            // points always finishes on its first collecting pass.
                                            taskIterator.remove();
                                            break;
                                        case "t2_ts":
                                            // A uc_t2 event gives t2_ts directly and also sets
                                            // base_ts to 0.
                                            if (map.containsKey("uc_t2")) {
                                                this.session.result.put("base_ts", Integer.valueOf(0));
                                                this.session.result.put("t2_ts", Long.valueOf(map.get("uc_t2").getLongValue("_tms") + this.session.timeOffset - this.session.reporter.getTinyAppStartupBaseTime()));
                                                H5Log.d(this.session.tag, "find t2_ts: " + this.session.result.getLong("t2_ts"));
                                                H5Log.d(this.session.tag, "========finish task: " + traceType);
                                                taskIterator.remove();
                                                break;
                                            }
                                            // A t2Trace extra on the page data, read with -1000 as
                                            // the default, ends the task without a t2_ts value;
                                            // otherwise the task waits for a later pass.
                                            if (this.session.page.getPageData().getIntExtra("t2Trace", -1000) != -1000) {
                                                H5Log.d(this.session.tag, "t2trace event happen");
                                                H5Log.d(this.session.tag, "========finish task: " + traceType);
                                                taskIterator.remove();
                                                break;
                                            }
                                            break;
                                        case "pageloaded_ts":
                                            if (map.containsKey("js_pageLoaded")) {
                                                // pageloaded_ts is js_pageLoaded's _tms, converted
                                                // to wall-clock and made relative to the startup
                                                // base time.
                                                this.session.result.put("pageloaded_ts", Long.valueOf(map.get("js_pageLoaded").getLongValue("_tms") + this.session.timeOffset - this.session.reporter.getTinyAppStartupBaseTime()));
                                                H5Log.d(this.session.tag, "========finish task: " + traceType);
                                                taskIterator.remove();
                                            }
                                            break;
                                        case "worker_type":
                                            // worker_type is v8 only when the isV8Worker page
                                            // parameter reads "true" in any letter case; anything
                                            // else, including a missing parameter, gives sw.
                                            if ("true".equalsIgnoreCase(H5Utils.getString(this.session.page.getParams(), "isV8Worker"))) {
                                                this.session.result.put(traceType, "v8");
                                            } else {
                                                this.session.result.put(traceType, "sw");
                                            }
                                            H5Log.d(this.session.tag, "========finish task: " + traceType);
                                            taskIterator.remove();
                                            break;
                                        case "raw_trackevent":
                                            // Only the first collected event map is kept as
                                            // raw_trackevent.
                                            if (!this.session.result.containsKey("raw_trackevent")) {
                                                this.session.result.put("raw_trackevent", map);
                                            }
                                            H5Log.d(this.session.tag, "========finish task: " + traceType);
                                            taskIterator.remove();
                                            break;
                                        case "js_ts0":
                                            // js_ts0 waits until points exists. If points has no
                                            // js_ts0 from js_pageBootPerf, the LoadUrl event's
                                            // time is used; without LoadUrl the task stays queued.
                                            if (this.session.result.containsKey("points")) {
                                                if (!this.session.result.getJSONObject("points").containsKey("js_ts0")) {
                                                    if (map.containsKey("LoadUrl")) {
                                                        H5Log.d(this.session.tag, "update js_ts0 to LoadUrl");
                                                        this.session.result.getJSONObject("points").put("js_ts0", Long.valueOf(map.get("LoadUrl").getLongValue("_tms") + this.session.timeOffset - this.session.reporter.getTinyAppStartupBaseTime()));
                                                        H5Log.d(this.session.tag, "========finish task: " + traceType);
                                                        taskIterator.remove();
                                                    }
                                                } else {
                                                    H5Log.d(this.session.tag, "js_ts0 already existed");
                                                    H5Log.d(this.session.tag, "========finish task: " + traceType);
                                                    taskIterator.remove();
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                // An empty queue ends the polling early; otherwise the loop
                                // continues until the deadline.
                                if (!this.session.taskQueue.isEmpty()) {
                                    H5Log.d(this.session.tag, "task not finish");
                                } else {
                                    H5Log.d(this.session.tag, "all task finished");
                                    break;
                                }
                            }
                        } else {
                            H5Log.d(this.session.tag, "mTargetH5Page is null");
                        }
                    } while (System.currentTimeMillis() < endTime);

                    //所有任务完成或超时后,重新获取t2
                    H5Log.e(this.session.tag, "========begin retrieveT2");
                    // base_ts is set to 0 here whether or not any task ran.
                    this.session.result.put("base_ts", Integer.valueOf(0));
                    APWebView webview = this.session.page.getWebView();

                    //更新t2的数据,直到t2不再变化
                    if (webview instanceof APWebViewPerformance) {
                        // retrieveT2 keeps requesting the web view's startup statistics while each
                        // request returns and changes t2_ts, pausing 200 ms between rounds.
                        // Example: t2_ts goes from 0 to 800 on the first round, so another round
                        // runs; if it is still 800, the loop stops. A timeout or error also stops
                        // it.
                        finished = true;
                        while (finished) {
                            long oldT2Ts = this.session.result.getLongValue("t2_ts");
                            if (!waitForUcData((APWebViewPerformance) webview) || this.session.result.getLongValue("t2_ts") == oldT2Ts) {
                                finished = false;
                                continue;
                            }
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        H5Log.d(this.session.tag, "no APWebViewPerformance, ignore retrieveT2");
                    }
                    H5Log.d(this.session.tag, "========finish retrieveT2");

                    //开始发送信息
                    H5Log.d(this.session.tag, "send framework data on page " + this.session.page);
                    //构建对象
                    TraceDataBean frameworkBean = TraceDataBean.obtain("AP", "P", "FRAMEWORK", System.currentTimeMillis(), this.session.result.toJSONString());
                    this.session.reporter.sendTraceData(frameworkBean);

                    // Startup figures go out at most once until initCollector clears the flag.
                    if (!FrameworkTraceCollector.startupReported) {
                        // A figure that was never found counts as 0.
                        long t2Ts = this.session.result.getLongValue("t2_ts");
                        Long jsT2Ts = this.session.result.getLong("js_t2");
                        Long jsT2Origin = this.session.result.getLong("js_t2_origin");
                        long pageLoadedTs = this.session.result.getLongValue("pageloaded_ts");
                        if (jsT2Ts == null) {
                            // Without js_t2 only a duration is sent: the larger of t2_ts and
                            // pageloaded_ts, for example 800 for t2_ts 800 and pageloaded_ts 650.
                            this.session.reporter.sendStartupTime("AP", Math.max(t2Ts, pageLoadedTs));
                        } else {
                            long tinyAppStartupBaseTime = this.session.reporter.getTinyAppStartupBaseTime();
                            // With js_t2, a STARTUP record spans from the base time to the base
                            // plus that larger value. STARTUP_T2 is js_t2 measured from the start:
                            // js_t2 500 plus pageloaded_ts 650 gives 1,150.
                            long startupEndTime = tinyAppStartupBaseTime + Math.max(t2Ts, pageLoadedTs);
                            H5Log.d(this.session.tag, "JST2 by pageLoad: " + (jsT2Ts + pageLoadedTs) + " , jsT2Origin: " + (jsT2Origin - tinyAppStartupBaseTime));
                            JSONObject startupObj = new JSONObject();
                            startupObj.put("STARTUP", String.valueOf(startupEndTime - tinyAppStartupBaseTime));
                            startupObj.put("STARTUP_T2", String.valueOf(jsT2Ts.longValue() + pageLoadedTs));
                            startupObj.put("page", this.session.reporter.getHomePageUrl());
                            TraceDataBean startupBean = TraceDataBean.obtain("AP", "P", "STARTUP", tinyAppStartupBaseTime, startupEndTime, startupObj.toJSONString());
                            H5Log.d(this.session.tag, "Send traceData " + startupBean);
                            this.session.reporter.sendTraceData(startupBean);
                            // A second send through the reflected reporter method follows five
                            // seconds later on another thread.
                            ExecutorUtils.execute(ExecutorType.NORMAL, new DelayedTraceSendTask(this.session));//延迟五秒发送轨迹数据
                        }
                        FrameworkTraceCollector.startupReported = true;
                    }
                    // The screenshot is queued to the main thread after the data is sent and after
                    // startupReported has been set.
                    ExecutorUtils.runOnMain(new SnapshotReportTask(this));
                } catch (Exception e) {
                    H5Log.e(this.session.tag, "framework monitor error", e);
                } finally {
                    // The trace panel is closed whether the run succeeded or threw.
                    TraceViewManager.getInstance().handlePanelState(TraceDebugEvent.CLOSE);
                }
            }

            private boolean waitForUcData(APWebViewPerformance apWebViewPerformance) {
                try {
                    H5Log.d(this.session.tag, "deal uc data");
                    // ucCollecting is set before the statistics request so that the callback
                    // applies t2_ts. The method returns true when the callback counts down within
                    // three seconds. It returns false on timeout, after clearing ucCollecting, or
                    // when the request throws. An interrupt while waiting is logged and still
                    // returns true.
                    this.session.ucCollecting = true;
                    CountDownLatch latch = new CountDownLatch(1);
                    apWebViewPerformance.getStartupPerformanceStatistics(new UcDataCallback(this.session, latch));
                    try {
                        if (latch.await(3, TimeUnit.SECONDS)) {
                            return true;
                        }
                        H5Log.d(this.session.tag, "re calc t2 timeout");
                        this.session.ucCollecting = false;
                        return false;
                    } catch (InterruptedException ine) {
                        H5Log.e(this.session.tag, "re calc error", ine);
                        return true;
                    }
                } catch (Exception e) {
                    H5Log.e(this.session.tag, "deal uc data error", e);
                    return false;
                }
            }
        }

        final void addTask(String key) {
            this.taskQueue.add(key);
            // taskCount tracks the queue size as tasks are added; startMonitor compares the two
            // before adding any.
            this.taskCount = this.taskQueue.size();
        }
        H5Page page;
        /**
         * Output object written by the monitor thread and by UcDataCallback, and sent as JSON in
         * the FRAMEWORK record.
         */
        JSONObject result;
        /**
         * Volatile because the monitor thread sets and clears it while UcDataCallback reads it,
         * possibly on another thread.
         */
        volatile boolean ucCollecting = false;
        TraceDataReporter reporter;

        public MonitorSession(TraceDataReporter traceDataReporter, H5Page targetPage) {
            this.reporter = traceDataReporter;
            this.page = targetPage;
            this.taskQueue = new LinkedList();
            this.taskCount = 0;
            this.result = new JSONObject();
        }

    }
}
