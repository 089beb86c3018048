/*
 * Public count beside a public list of SubjectWrongStatic entries.
 */
package com.minobex.landabex.mode.response;

import com.minobex.landabex.mode.SubjectWrongStatic;

import java.util.List;

/**
 * 学科错题统计
 */

public class SubjectWrongStaticResponse extends BaseResponse {

    public int count;
    public List<SubjectWrongStatic> data;

}
