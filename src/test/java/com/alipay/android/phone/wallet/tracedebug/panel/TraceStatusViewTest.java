/*
 * setStateText is expected to write its text into the view's first child, which must be a TextView
 * for the cast in the assertion.
 */
package com.alipay.android.phone.wallet.tracedebug.panel;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TraceStatusViewTest {
    @Test
    public void stateTextIsShown() {
        TraceStatusView view = new TraceStatusView(RuntimeEnvironment.getApplication());
        view.setStateText("collecting");
        assertEquals("collecting", ((TextView) view.getChildAt(0)).getText().toString());
    }
}
