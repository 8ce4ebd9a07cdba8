/*
 * Uses a new TraceViewManager rather than the getInstance singleton, so no other test's state
 * leaks in. SHOW and CLOSE flip visible only on a change. Once paused is set neither moves it,
 * which is why visible is set by hand before CLOSE.
 */
package com.alipay.android.phone.wallet.tracedebug.panel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TraceViewManagerTest {
    @Test
    public void panelChangesOnlyOnTransitionsAndNotWhilePaused() {
        TraceViewManager manager = new TraceViewManager();
        manager.handlePanelState(TraceDebugEvent.CLOSE);
        assertFalse(manager.visible);
        manager.handlePanelState(TraceDebugEvent.SHOW);
        manager.handlePanelState(TraceDebugEvent.SHOW);
        assertTrue(manager.visible);
        manager.handlePanelState(TraceDebugEvent.CLOSE);
        assertFalse(manager.visible);

        manager.paused = true;
        manager.handlePanelState(TraceDebugEvent.SHOW);
        assertFalse(manager.visible);
        manager.visible = true;
        manager.handlePanelState(TraceDebugEvent.CLOSE);
        assertTrue(manager.visible);
    }
}
