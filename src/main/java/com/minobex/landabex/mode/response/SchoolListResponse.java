/*
 * Public count beside a public list of school records, whose type comes from the base package.
 */
package com.minobex.landabex.mode.response;

import com.minobex.landabex.base.school;

import java.util.List;

/**
 * 学校列表
 */

public class SchoolListResponse extends BaseResponse {

    public int count;
    public List<school> data;

}
