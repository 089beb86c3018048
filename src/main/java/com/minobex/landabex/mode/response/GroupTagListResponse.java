/*
 * List of group tags, each an id and name pair exposed by getters only.
 */
package com.minobex.landabex.mode.response;

import java.util.List;

/**
 * 群标签列表
 */

public class GroupTagListResponse extends BaseResponse {

    /**
     * Data is the tag list itself, with no count or paging holder around it.
     */
    private List<Data> data;


    public List<Data> getData() {
        return data;
    }

    public class Data {
        private String tagId;
        private String tagName;

        public String getTagId() {
            return tagId;
        }

        public String getTagName() {
            return tagName;
        }
    }
}
