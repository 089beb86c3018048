/*
 * Public count beside a public list of KnowledgeWrongStatic entries.
 */
package com.minobex.landabex.mode.response;

import com.minobex.landabex.mode.KnowledgeWrongStatic;

import java.util.List;

public class KnowledgeWrongStaticResponse  extends BaseResponse {

    public int count;
    public List<KnowledgeWrongStatic> data;

}
