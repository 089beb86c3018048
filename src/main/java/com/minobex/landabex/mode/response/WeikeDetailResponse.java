/*
 * Response wrapping one Weike record through a getter and setter pair.
 */
package com.minobex.landabex.mode.response;

import com.minobex.landabex.mode.Weike;

/**
 * 微课详情
 */

public class WeikeDetailResponse extends BaseResponse {

    /**
     * Stays null until setData runs or the field is filled some other way.
     */
    private Weike data;


    public Weike getData() {
        return data;
    }

    public void setData(Weike data) {
        this.data = data;
    }
}
