// Stand-in for the Aliyun log service Android SDK 2.x (not served): a failed post.
package com.aliyun.sls.android.sdk;

public class LogException extends Exception {
    public LogException(String errorCode, String message, Throwable cause) {
        super(errorCode + ": " + message, cause);
    }

    public String getErrorMessage() { return getMessage(); }
}
