// Stand-in for the Sina Weibo SDK (a sign-in and share service): the text of a share.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
