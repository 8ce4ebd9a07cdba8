/*
 * Checks ScreenCaptureUploader's two empty paths. A page whose context is the Application rather
 * than an Activity yields no screenshot bytes. An upload response whose task model is built from
 * null adds nothing to the reporter.
 */
package com.alipay.android.phone.wallet.tracedebug.capture;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.tracedebug.core.TraceDataReporter;
import com.alipay.android.phone.mobilecommon.multimedia.api.data.APMultimediaTaskModel;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageUploadRsp;
import com.alipay.android.phone.wallet.tracedebug.extension.TinyAppTraceDebugExtension;
import com.alipay.mobile.h5container.api.H5Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureUploaderTest {
    @Test
    public void noActivityGivesNoBytesAndNoCloudIdSendsNoRecord() {
        H5Page page = new H5Page(new App(new Bundle(), new Bundle()), "https://tinyapp.invalid/index.html", new Bundle(),
                false, null, RuntimeEnvironment.getApplication());
        TraceDataReporter reporter = new TraceDataReporter(new TinyAppTraceDebugExtension(), page, page.getUrl());
        ScreenCaptureUploader uploader = new ScreenCaptureUploader(reporter, page);
        assertNull(uploader.captureScreen(page));
        // onSuccess is expected to send no record at all for this response.
        uploader.onSuccess(new APImageUploadRsp(new APMultimediaTaskModel(null)));
        assertTrue(reporter.traceData.isEmpty());
    }
}
