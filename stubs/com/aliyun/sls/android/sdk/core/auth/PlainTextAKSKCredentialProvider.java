// Stand-in for the Aliyun log service Android SDK 2.x (not served): access key credentials.
package com.aliyun.sls.android.sdk.core.auth;

public class PlainTextAKSKCredentialProvider extends CredentialProvider {
    private final String accessKeyId;

    /**
     * This stub drops the secret; the SDK keeps it.
     */
    public PlainTextAKSKCredentialProvider(String accessKeyId, String accessKeySecret) {
        this.accessKeyId = accessKeyId;
    }

    @Override
    public String getAccessKeyId() { return accessKeyId; }
}
