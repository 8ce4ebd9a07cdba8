package com.alipay.android.phone.mobilecommon.multimedia.graphics;

import android.graphics.drawable.Drawable;

import com.alipay.android.phone.mobilecommon.multimedia.api.data.APMultimediaTaskModel;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageUploadRsp;

/**
 * Stand-in for the host's image upload callback.
 */
public interface APImageUploadCallback {
    void onCompressSucc(Drawable drawable);

    void onStartUpload(APMultimediaTaskModel taskModel);

    void onProcess(APMultimediaTaskModel taskModel, int progress);

    void onSuccess(APImageUploadRsp response);

    void onError(APImageUploadRsp response, Exception error);
}
