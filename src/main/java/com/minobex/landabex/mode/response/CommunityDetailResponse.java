/*
 * Response wrapping one community record through a getter and setter pair.
 */
package com.minobex.landabex.mode.response;

import com.minobex.landabex.mode.Community;

/**
 * 班级详情
 */

public class CommunityDetailResponse extends BaseResponse {

    /**
     * Stays null until setData runs or the field is filled some other way.
     */
    private Community data;

    public Community getData() {
        return data;
    }

    public void setData(Community data) {
        this.data = data;
    }


}
