/*
 * Public count beside a public list of StudentScore entries.
 */
package com.minobex.landabex.mode.response;

import com.minobex.landabex.mode.StudentScore;

import java.util.List;

/**
 * 学生成绩排名
 */

public class StudentScoreRankResponse extends BaseResponse {

    public int count;
    public List<StudentScore> data;

}
