/*
 * Response for binding a mobile number, with its success text as a public field.
 */
package com.minobex.landabex.mode.response;

/**
 * 绑定手机号
 */

public class BindMobileResponse extends BaseResponse {

    public String sucesMsg;

}
