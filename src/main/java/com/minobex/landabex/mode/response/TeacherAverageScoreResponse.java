/*
 * Public count beside a public list of teacher average scores.
 */
package com.minobex.landabex.mode.response;

import com.minobex.landabex.mode.TeacherAverageScore;

import java.util.List;

/**
 * 教师平均分
 */

public class TeacherAverageScoreResponse extends BaseResponse {

    public int count;
    public List<TeacherAverageScore> data;

}
