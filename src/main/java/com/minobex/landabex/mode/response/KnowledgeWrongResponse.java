/*
 * Public count beside a public list of TeacherKnowledge entries.
 */
package com.minobex.landabex.mode.response;

import com.minobex.landabex.mode.TeacherKnowledge;

import java.util.List;

/**
 * 知识点错题统计
 */

public class KnowledgeWrongResponse extends BaseResponse {

    public int count;
    public List<TeacherKnowledge> data;


}
