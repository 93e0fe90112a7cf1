// Stand-in for the Aliyun log service Android SDK 2.x (not served): credentials base type.
package com.aliyun.sls.android.sdk.core.auth;

public abstract class CredentialProvider {
    public abstract String getAccessKeyId();
}
