/*
 * Carries a list position and a praise flag in public fields.
 */
package com.minobex.landabex.event;

/**
 * 评论删除事件
 */
public class CommentDeleteEvent {
    public int position;
    public int isPrised;
}
