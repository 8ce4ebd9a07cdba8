/*
 * TraceViewManager.handlePanelState acts on these two values only when they change the panel's
 * state, and on neither while the manager is paused.
 */
package com.alipay.android.phone.wallet.tracedebug.panel;

import com.alipay.mobile.framework.MpaasClassInfo;

/**
 * What the trace panel is asked to do: show while a page is monitored, close when it is done.
 */
@MpaasClassInfo(ExportJarName="unknown", Product="TraceDebug", Level="product", BundleName="android-phone-wallet-tracedebug")
public enum TraceDebugEvent
{
  SHOW,
  CLOSE
}
