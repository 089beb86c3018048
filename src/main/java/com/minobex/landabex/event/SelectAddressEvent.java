/*
 * Carries two Dictionary selections and a string naming the selection type.
 */
package com.minobex.landabex.event;

import com.minobex.landabex.mode.Dictionary;

/**
 * 选择地址事件
 */
public class SelectAddressEvent {
    public Dictionary firstCol;
    public Dictionary secondCol;
    public String selectType;
}
