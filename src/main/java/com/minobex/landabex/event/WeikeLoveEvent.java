package com.minobex.landabex.event;

/**
 * 微课喜欢事件
 */
public class WeikeLoveEvent {
    /**
     * Index of the lesson whose like state has changed.
     */
    public int position;
    public int isPrised;// 1赞 0取消赞
}
