/*
 * Response for an activity application, carrying one success message inside a nested holder.
 */
package com.minobex.landabex.mode.response;

/**
 * 活动申请报名
 */
public class ActiveApplyResponse extends BaseResponse {

    public Data data;


    /**
     * Non-static inner class, so an instance can only be created through an enclosing response.
     */
    public class Data {
        public String sucesMsg;
    }
}
