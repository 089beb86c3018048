// Stand-in for the Sina Weibo SDK (a sign-in and share service): the message of a share.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
