// Stand-in for the Aliyun log service Android SDK 2.x (not served): the server's answer to a post.
package com.aliyun.sls.android.sdk.result;

public class PostLogResult {
    public final int statusCode;

    public PostLogResult(int statusCode) {
        this.statusCode = statusCode;
    }
}
