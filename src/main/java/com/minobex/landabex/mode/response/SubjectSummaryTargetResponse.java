/*
 * Public count beside a public list of SubjectSummaryTarget entries.
 */
package com.minobex.landabex.mode.response;

import com.minobex.landabex.mode.SubjectSummaryTarget;

import java.util.List;

/**
 * 题目汇总指标
 */

public class SubjectSummaryTargetResponse extends BaseResponse {

    public int count;
    public List<SubjectSummaryTarget> data;

}
