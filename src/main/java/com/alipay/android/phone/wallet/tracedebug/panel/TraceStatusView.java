/*
 * A FrameLayout that wraps a TextView created in its constructor, and setStateText replaces that
 * text, so the view shows a single status string at a time.
 */
package com.alipay.android.phone.wallet.tracedebug.panel;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alipay.instantrun.ChangeQuickRedirect;
import com.alipay.instantrun.PatchProxy;
import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName="unknown", Product="TraceDebug", Level="product", BundleName="android-phone-wallet-tracedebug")
public final class TraceStatusView
  extends FrameLayout
{
  public static ChangeQuickRedirect changeQuickRedirect;
  private TextView statusText;
  
  public final void setStateText(String paramString)
  {
    ChangeQuickRedirect localRedirect = changeQuickRedirect;
    if ((localRedirect != null) && (PatchProxy.proxy(paramString, this, localRedirect, "0", String.class, void.class).isSupported)) {
      return;
    }
    // statusText is assigned in the constructor, so it is non-null here; like any view update,
    // this must run on the UI thread.
    this.statusText.setText(paramString);
  }
  
  /**
   * Protected, so instances come from this package or a subclass.
   */
  protected TraceStatusView(Context paramContext)
  {
    super(paramContext);
    this.statusText = new TextView(paramContext);
    addView(this.statusText);
  }
}
