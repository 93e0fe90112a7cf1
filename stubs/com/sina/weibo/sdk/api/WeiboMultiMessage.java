// Stand-in for the Weibo SDK 4.x (not served): message handed to WbShareHandler.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
}
