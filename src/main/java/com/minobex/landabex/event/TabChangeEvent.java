/*
 * Carries a tab index, set by constructor or left at zero.
 */
package com.minobex.landabex.event;

public class TabChangeEvent {
    public int index;

    public TabChangeEvent() {}

    public TabChangeEvent(int index) {
        this.index = index;
    }
}
