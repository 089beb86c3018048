/*
 * Public count beside a public list of student score ranges.
 */
package com.minobex.landabex.mode.response;

import com.minobex.landabex.mode.StudentScoreRange;

import java.util.List;

/**
 * 学生分数段
 */

public class StudentScoreRangeResponse extends BaseResponse {

    public int count;
    public List<StudentScoreRange> data;

}
