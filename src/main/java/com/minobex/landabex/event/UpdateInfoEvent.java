package com.minobex.landabex.event;

/**
 * 手机绑定事件，详情页修改
 */
public class UpdateInfoEvent {}
