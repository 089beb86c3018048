/*
 * Carries a list position and its view count in public fields.
 */
package com.minobex.landabex.event;

/**
 * 活动查看事件
 */
public class ActiveViewEvent {
    public int position;
    public int viewCount;
}
