/*
 * Public count beside a public list of exams.
 */
package com.minobex.landabex.mode.response;

import com.minobex.landabex.mode.Exam;

import java.util.List;

/**
 * 考试列表
 */

public class ExamListResponse extends BaseResponse {

    public int count;
    public List<Exam> data;


}
