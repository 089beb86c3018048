/*
 * Carries only a list position, which its one constructor sets.
 */
package com.minobex.landabex.event;

/**
 * 说说查看事件
 */
public class LookCountEvent {
    public int position;

    public LookCountEvent(int mPosition) {
        this.position = mPosition;
    }
}
