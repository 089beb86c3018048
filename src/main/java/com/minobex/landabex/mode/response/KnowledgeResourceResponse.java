/*
 * Public count beside a public list of knowledge resources.
 */
package com.minobex.landabex.mode.response;

import com.minobex.landabex.mode.KnowledgeResource;

import java.util.List;

public class KnowledgeResourceResponse extends BaseResponse {

    public int count;
    public List<KnowledgeResource> data;

}
