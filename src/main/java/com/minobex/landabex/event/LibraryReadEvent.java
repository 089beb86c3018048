/*
 * Carries a list position and its play count in public fields.
 */
package com.minobex.landabex.event;

/**
 * 图书馆阅读事件
 */
public class LibraryReadEvent {
    public int position;
    public int playCount;
}
