/*
 * Keeps one process-wide trace panel state: getInstance lazily creates a single shared manager,
 * and handlePanelState maps incoming events onto the visible flag unless paused is set. visible is
 * volatile so other threads read its latest value; paused and statusView are plain public fields
 * that have no setter here.
 */
package com.alipay.android.phone.wallet.tracedebug.panel;

import com.alipay.instantrun.ChangeQuickRedirect;
import com.alipay.instantrun.ConstructorCode;
import com.alipay.instantrun.PatchProxy;
import com.alipay.instantrun.PatchProxyResult;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.nebula.util.H5Log;

@MpaasClassInfo(ExportJarName="unknown", Product="TraceDebug", Level="product", BundleName="android-phone-wallet-tracedebug")
public class TraceViewManager
{
  /**
   * volatile lets the double-checked locking in getInstance publish a fully constructed object to
   * other threads.
   */
  private static volatile TraceViewManager instance;
  public static ChangeQuickRedirect changeQuickRedirect;
  private static final String TAG = "MyTraceDebug:" + TraceViewManager.class.getSimpleName();
  public volatile boolean visible;
  public TraceStatusView statusView;
  public boolean paused;
  
  public static TraceViewManager getInstance()
  {
    ChangeQuickRedirect localRedirect = changeQuickRedirect;
    if (localRedirect != null)
    {
      // A redirect that reports isSupported returns its own object instead of the shared instance.
      PatchProxyResult localResult = PatchProxy.proxy(null, localRedirect, "2", TraceViewManager.class);
      if (localResult.isSupported) {
        return (TraceViewManager)localResult.result;
      }
    }
    if (instance == null) {
      synchronized (TraceViewManager.class)
      {
        // This second check, made inside the lock, stops two threads that both saw null from
        // creating two instances.
        if (instance == null) {
          instance = new TraceViewManager();
        }
      }
    }
    return instance;
  }
  
  public TraceViewManager()
  {
    ChangeQuickRedirect localRedirect = changeQuickRedirect;
    if (localRedirect != null)
    {
      ConstructorCode localCode = PatchProxy.proxy(localRedirect, "1");
      if (localCode != null)
      {
        localCode.afterSuper(this);
        return;
      }
    }
  }
  
  public final void handlePanelState(TraceDebugEvent paramTraceDebugEvent)
  {
    ChangeQuickRedirect localRedirect = changeQuickRedirect;
    if ((localRedirect != null) && (PatchProxy.proxy(paramTraceDebugEvent, this, localRedirect, "3", TraceDebugEvent.class, void.class).isSupported)) {
      return;
    }
    // While paused, events are dropped and visible keeps whatever value it last had.
    if (this.paused) {
      return;
    }
    H5Log.d(TAG, "handleTraceProcessingPanel - " + paramTraceDebugEvent);
    // Only SHOW turns the flag on, and every other event turns it off; repeats change nothing and
    // log nothing, e.g. SHOW, SHOW leaves visible true with one log line.
    if (paramTraceDebugEvent == TraceDebugEvent.SHOW)
    {
      if (!this.visible)
      {
        H5Log.d(TAG, "Ignore trace view display");
        this.visible = true;
      }
    }
    else if (this.visible)
    {
      H5Log.d(TAG, "Ignore trace view hidden");
      this.visible = false;
    }
  }
}
