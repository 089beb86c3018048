/*
 * Public count beside a public list of class average scores.
 */
package com.minobex.landabex.mode.response;

import com.minobex.landabex.mode.ClassAverageScore;

import java.util.List;

/**
 * 班级平均分
 */

public class ClassAverageScoreResponse extends BaseResponse {

    public int count;
    public List<ClassAverageScore> data;

}
