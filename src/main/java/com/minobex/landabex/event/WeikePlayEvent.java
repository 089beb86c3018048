/*
 * Carries a list position and its play count in public fields.
 */
package com.minobex.landabex.event;

/**
 * 微课播放事件
 */
public class WeikePlayEvent {
    public int position;
    public int playCount;
}
