/*
 * One group record exposed as a public field beside the inherited error fields.
 */
package com.minobex.landabex.mode.response;

import com.minobex.landabex.mode.TGroup;

/**
 * 群组详情
 */

public class GroupDetailResponse extends BaseResponse {

    public TGroup data;


}
