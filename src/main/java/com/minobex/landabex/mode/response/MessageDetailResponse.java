/*
 * One message record exposed as a public data field.
 */
package com.minobex.landabex.mode.response;

import com.minobex.landabex.mode.Message;

/**
 * 获取消息详情
 */

public class MessageDetailResponse extends BaseResponse {

    public Message data;


}
