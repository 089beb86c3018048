package com.minobex.landabex.event;

/**
 * 圈子变更通知圈子消息
 */
public class GroupMessageEvent {}
