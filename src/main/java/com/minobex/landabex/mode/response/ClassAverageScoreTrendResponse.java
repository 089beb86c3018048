/*
 * Public count beside a public list of class average score trend entries.
 */
package com.minobex.landabex.mode.response;

import com.minobex.landabex.mode.ClassAverageScoreTrend;

import java.util.List;

public class ClassAverageScoreTrendResponse extends BaseResponse {

    public int count;
    public List<ClassAverageScoreTrend> data;
}
