package com.alipay.android.phone.mobilecommon.multimedia.graphics.data;

import com.alipay.android.phone.mobilecommon.multimedia.graphics.APImageUploadCallback;

/**
 * Stand-in for the host's image upload request: the image bytes and who to tell how it went.
 */
public class APImageUpRequest {
    public byte[] fileData;
    public APImageUploadCallback callback;
}
