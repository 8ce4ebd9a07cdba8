/*
 * Renders the content area of the Activity that hosts an H5 page into JPEG bytes, and, as the
 * image upload callback, turns a successful upload into a trace record. The reporter and page
 * passed to the constructor are what onSuccess uses later: it pairs the uploaded image's cloud id
 * with that page's URL and sends it through the reporter. The capture bitmap and canvas are
 * instance fields shared by the drawing steps and the cleanup in finally, so concurrent captures
 * on one instance would share them.
 */
package com.alipay.android.phone.wallet.tracedebug.capture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.alibaba.ariver.tracedebug.bean.TraceDataBean;
import com.alibaba.ariver.tracedebug.core.TraceDataReporter;
import com.alibaba.fastjson.JSONObject;
import com.alipay.android.phone.mobilecommon.multimedia.api.data.APMultimediaTaskModel;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageUploadCallback;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageUploadRsp;
import com.alipay.instantrun.ChangeQuickRedirect;
import com.alipay.instantrun.ConstructorCode;
import com.alipay.instantrun.PatchProxy;
import com.alipay.instantrun.PatchProxyResult;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.h5container.api.H5Page;
import com.alipay.mobile.nebula.util.H5Log;

import java.io.ByteArrayOutputStream;

@MpaasClassInfo(ExportJarName="unknown", Product="TraceDebug", Level="product", BundleName="android-phone-wallet-tracedebug")
public class ScreenCaptureUploader
  implements APImageUploadCallback
{
  public static ChangeQuickRedirect changeQuickRedirect;
  static final String TAG = "MyTraceDebug:" + ScreenCaptureUploader.class.getSimpleName();
  // Bound to the canvas before the capture bitmap is recycled, so the canvas no longer references it
  private static Bitmap placeholderBitmap;
  /**
   * Non-null only while a capture is running; the finally block recycles it and resets it to null.
   */
  private Bitmap captureBitmap;
  /**
   * Kept after a capture, but rebound to placeholderBitmap so it holds no reference to a recycled
   * bitmap.
   */
  private Canvas canvas;
  H5Page h5Page;
  private TraceDataReporter reporter;
  
  public ScreenCaptureUploader(TraceDataReporter paramTraceDataReporter, H5Page paramH5Page)
  {
    // When a redirect is installed and the proxy returns constructor code, that code completes
    // construction and the field assignments below are skipped.
    ChangeQuickRedirect localRedirect = changeQuickRedirect;
    if (localRedirect != null)
    {
      ConstructorCode localCode = PatchProxy.proxy(localRedirect, "1", new Object[] { paramTraceDataReporter, paramH5Page });
      if (localCode != null)
      {
        localCode.afterSuper(this);
        return;
      }
    }
    this.reporter = paramTraceDataReporter;
    this.h5Page = paramH5Page;
  }
  
  final byte[] captureScreen(H5Page paramH5Page)
  {
    ChangeQuickRedirect localRedirect = changeQuickRedirect;
    if (localRedirect != null)
    {
      // A redirect that reports isSupported supplies the return value in place of the capture
      // below.
      PatchProxyResult localResult = PatchProxy.proxy(paramH5Page, this, localRedirect, "2", H5Page.class, byte[].class);
      if (localResult.isSupported) {
        return (byte[])localResult.result;
      }
    }
    // Stays null when the page is null, its context is not an Activity, or drawing or compressing
    // throws, so callers get null rather than an exception.
    byte[] arrayOfByte = null;
    H5Log.d(TAG, "call captureScreen");
    if (paramH5Page != null) {
      try
      {
        Activity localActivity;
        // Only an Activity context has a window whose views can be drawn.
        if ((paramH5Page.getContext() != null) && (paramH5Page.getContext().getContext() != null) && ((paramH5Page.getContext().getContext() instanceof Activity))) {
          localActivity = (Activity)paramH5Page.getContext().getContext();
        } else {
          localActivity = null;
        }
        if (localActivity != null)
        {
          // The android.R.id.content frame holds the app's own views, so window decorations such
          // as the status bar are left out.
          View localView = localActivity.getWindow().getDecorView().getRootView().findViewById(android.R.id.content);
          // RGB_565 uses 2 bytes per pixel with no alpha, e.g. a 1080x1920 view needs 1080*1920*2
          // = 4,147,200 bytes; a view not yet laid out has width or height 0, which makes
          // createBitmap throw, and the catch below handles it.
          this.captureBitmap = Bitmap.createBitmap(localView.getWidth(), localView.getHeight(), Bitmap.Config.RGB_565);
          this.canvas = new Canvas(this.captureBitmap);
          localView.draw(this.canvas);
          ByteArrayOutputStream localStream = new ByteArrayOutputStream();
          // Quality 50 of 100 keeps the byte array small at the cost of detail.
          this.captureBitmap.compress(Bitmap.CompressFormat.JPEG, 50, localStream);
          arrayOfByte = localStream.toByteArray();
        }
      }
      catch (Exception localException)
      {
        H5Log.e(TAG, "captureScreenException", localException);
      }
      finally
      {
        // Runs after both success and failure and frees the pixel memory at once rather than
        // waiting for garbage collection; the null check covers a createBitmap failure, where no
        // new bitmap was stored.
        if ((this.captureBitmap != null) && (!this.captureBitmap.isRecycled()))
        {
          this.canvas.setBitmap(placeholderBitmap);
          this.captureBitmap.recycle();
          this.captureBitmap = null;
        }
      }
    }
    return arrayOfByte;
  }
  
  /**
   * This and the other progress callbacks do nothing beyond the redirect check; only onSuccess
   * reports anything.
   */
  public void onCompressSucc(Drawable paramDrawable)
  {
    ChangeQuickRedirect localRedirect = changeQuickRedirect;
    if ((localRedirect != null) && (PatchProxy.proxy(paramDrawable, this, localRedirect, "3", Drawable.class, void.class).isSupported)) {
      return;
    }
  }
  
  public void onError(APImageUploadRsp paramAPImageUploadRsp, Exception paramException)
  {
    ChangeQuickRedirect localRedirect = changeQuickRedirect;
    if ((localRedirect != null) && (PatchProxy.proxy(new Object[] { paramAPImageUploadRsp, paramException, APImageUploadRsp.class, Exception.class, void.class }, this, localRedirect, "4").isSupported)) {
      return;
    }
  }
  
  public void onProcess(APMultimediaTaskModel paramAPMultimediaTaskModel, int paramInt)
  {
    ChangeQuickRedirect localRedirect = changeQuickRedirect;
    if ((localRedirect != null) && (PatchProxy.proxy(new Object[] { paramAPMultimediaTaskModel, paramInt, APMultimediaTaskModel.class, int.class, void.class }, this, localRedirect, "5").isSupported)) {
      return;
    }
  }
  
  public void onSuccess(APImageUploadRsp paramAPImageUploadRsp)
  {
    ChangeQuickRedirect localRedirect = changeQuickRedirect;
    if ((localRedirect != null) && (PatchProxy.proxy(paramAPImageUploadRsp, this, localRedirect, "7", APImageUploadRsp.class, void.class).isSupported)) {
      return;
    }
    // The cloud id identifies the uploaded image; when it is null, nothing is reported.
    String localCloudId = paramAPImageUploadRsp.getTaskStatus().getCloudId();
    if (localCloudId != null)
    {
      H5Log.d(TAG, "onDumpPage imageId = " + localCloudId);
      // The JSON text carries imageId and page; page comes from the constructor's h5Page, not from
      // the page passed to captureScreen.
      JSONObject localObject = new JSONObject();
      localObject.put("imageId", localCloudId);
      localObject.put("page", this.h5Page.getUrl());
      TraceDataBean localBean = TraceDataBean.obtain("D", "DUMP", System.currentTimeMillis(), localObject.toJSONString());
      this.reporter.sendTraceData(localBean);
    }
  }
  
  public void onStartUpload(APMultimediaTaskModel paramAPMultimediaTaskModel)
  {
    ChangeQuickRedirect localRedirect = changeQuickRedirect;
    if ((localRedirect != null) && (PatchProxy.proxy(paramAPMultimediaTaskModel, this, localRedirect, "6", APMultimediaTaskModel.class, void.class).isSupported)) {
      return;
    }
  }
  
  static
  {
    // Created once at class load and reused by every capture; at 1x1 pixels it costs only 2 bytes
    // of pixel data.
    placeholderBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
  }
}
