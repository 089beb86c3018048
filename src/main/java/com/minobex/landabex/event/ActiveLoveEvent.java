package com.minobex.landabex.event;

/**
 * 活动喜欢事件
 */
public class ActiveLoveEvent {
    /**
     * Index of the affected item in the list that shows it.
     */
    public int position;
    /**
     * Set to 1 when liked and 0 when the like is withdrawn.
     */
    public int isPrised;// 1赞 0取消赞
}
