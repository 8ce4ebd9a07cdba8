package com.alipay.android.phone.mobilecommon.multimedia.api.data;

/**
 * Stand-in for the host's upload task: the id the uploaded file is kept under.
 */
public class APMultimediaTaskModel {
    private final String cloudId;

    public APMultimediaTaskModel(String cloudId) {
        this.cloudId = cloudId;
    }

    public String getCloudId() {
        return cloudId;
    }
}
