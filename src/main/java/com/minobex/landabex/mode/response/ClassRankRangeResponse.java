/*
 * Public count beside a public list of class rank range entries.
 */
package com.minobex.landabex.mode.response;

import com.minobex.landabex.mode.ClassRankRange;

import java.util.List;

/**
 * 班级分数名次段
 */

public class ClassRankRangeResponse extends BaseResponse {

    public int count;
    public List<ClassRankRange> data;

}
