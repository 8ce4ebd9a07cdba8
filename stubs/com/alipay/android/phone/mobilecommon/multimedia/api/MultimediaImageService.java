package com.alipay.android.phone.mobilecommon.multimedia.api;

import com.alipay.android.phone.mobilecommon.multimedia.api.data.APMultimediaTaskModel;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageUpRequest;
import com.alipay.android.phone.mobilecommon.multimedia.graphics.data.APImageUploadRsp;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host's image upload service. The upload server is not here: an image is kept
 * in memory under the SHA-256 digest of its bytes, and that digest is its cloud id.
 */
public class MultimediaImageService {
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    public void uploadImage(APImageUpRequest request, String business) {
        String cloudId;
        try {
            cloudId = String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(request.fileData)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        images.put(cloudId, request.fileData);
        System.out.println("MultimediaImageService kept " + request.fileData.length + " bytes for " + business + " as " + cloudId);
        APMultimediaTaskModel task = new APMultimediaTaskModel(cloudId);
        request.callback.onStartUpload(task);
        request.callback.onSuccess(new APImageUploadRsp(task));
    }

    public byte[] getImage(String cloudId) {
        return images.get(cloudId);
    }
}
