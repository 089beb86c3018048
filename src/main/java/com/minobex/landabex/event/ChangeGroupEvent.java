package com.minobex.landabex.event;

/**
 * 圈子申请审核后变更通知
 */
public class ChangeGroupEvent {}
