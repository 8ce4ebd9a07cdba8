package com.alipay.android.phone.wallet.tracedebug;

import com.alipay.instantrun.ChangeQuickRedirect;
import com.alipay.instantrun.ConstructorCode;
import com.alipay.instantrun.PatchProxy;
import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName="unknown", Product="TraceDebug", Level="product", BundleName="android-phone-wallet-tracedebug")
public final class R
{
  public static ChangeQuickRedirect changeQuickRedirect;
  
  public R()
  {
    ChangeQuickRedirect localRedirect = changeQuickRedirect;
    if (localRedirect != null)
    {
      ConstructorCode localCode = PatchProxy.proxy(localRedirect, "0");
      if (localCode != null)
      {
        localCode.afterSuper(this);
        return;
      }
    }
  }
  
  @MpaasClassInfo(ExportJarName="unknown", Product="TraceDebug", Level="product", BundleName="android-phone-wallet-tracedebug")
  public static final class attr
  {
    public static ChangeQuickRedirect changeQuickRedirect;
    
    public attr()
    {
      ChangeQuickRedirect localRedirect = changeQuickRedirect;
      if (localRedirect != null)
      {
        ConstructorCode localCode = PatchProxy.proxy(localRedirect, "0");
        if (localCode != null)
        {
          localCode.afterSuper(this);
          return;
        }
      }
    }
  }
  
  @MpaasClassInfo(ExportJarName="unknown", Product="TraceDebug", Level="product", BundleName="android-phone-wallet-tracedebug")
  public static final class color
  {
    public static final int td_default_bg_color = 2088960000;
    public static ChangeQuickRedirect changeQuickRedirect;
    
    public color()
    {
      ChangeQuickRedirect localRedirect = changeQuickRedirect;
      if (localRedirect != null)
      {
        ConstructorCode localCode = PatchProxy.proxy(localRedirect, "0");
        if (localCode != null)
        {
          localCode.afterSuper(this);
          return;
        }
      }
    }
  }
  
  @MpaasClassInfo(ExportJarName="unknown", Product="TraceDebug", Level="product", BundleName="android-phone-wallet-tracedebug")
  public static final class string
  {
    public static final int td_trace_processing = 2088894464;
    public static ChangeQuickRedirect changeQuickRedirect;
    
    public string()
    {
      ChangeQuickRedirect localRedirect = changeQuickRedirect;
      if (localRedirect != null)
      {
        ConstructorCode localCode = PatchProxy.proxy(localRedirect, "0");
        if (localCode != null)
        {
          localCode.afterSuper(this);
          return;
        }
      }
    }
  }
}
