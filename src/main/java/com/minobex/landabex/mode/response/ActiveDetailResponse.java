/*
 * Response wrapping one activity record that can be read and replaced through its getter and
 * setter.
 */
package com.minobex.landabex.mode.response;

import com.minobex.landabex.mode.Active;

/**
 * 活动详情
 */

public class ActiveDetailResponse extends BaseResponse {

    /**
     * Stays null until setData runs or the field is filled some other way.
     */
    private Active data;


    public Active getData() {
        return data;
    }

    public void setData(Active data) {
        this.data = data;
    }
}
