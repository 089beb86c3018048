/*
 * Carries a single name string in one public field.
 */
package com.minobex.landabex.event;

/**
 * 登陆事件
 */
public class UpdateLoginStatusEvent {
    public String name;
}
