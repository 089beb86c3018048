package com.minobex.landabex.event;

/**
 * 说说的喜欢事件
 */
public class CommunityLoveEvent {
    /**
     * Index of the post whose like state has changed.
     */
    public int position;
    public int isPrised;// 1赞 0取消赞
}
