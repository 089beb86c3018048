/*
 * Carries one Sms record as public data beside the inherited error fields.
 */
package com.minobex.landabex.mode.response;

import com.minobex.landabex.mode.Sms;

/**
 * 获取验证码返回
 */

public class GetValidateNoResponse extends BaseResponse {

    public Sms data;

}
