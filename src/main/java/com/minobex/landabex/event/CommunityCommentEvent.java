/*
 * Carries a list position and its comment count in public fields.
 */
package com.minobex.landabex.event;

/**
 * 说说评论事件
 */
public class CommunityCommentEvent {
    public int position;
    public int commentCount; // 评论数量
}
