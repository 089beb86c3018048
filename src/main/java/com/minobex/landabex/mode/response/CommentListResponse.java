/*
 * Response for a page of comments, nested as a count and comment list inside a read-only holder.
 */
package com.minobex.landabex.mode.response;

import com.minobex.landabex.mode.Comment;

import java.util.List;

/**
 * 班级圈评论列表
 */

public class CommentListResponse extends BaseResponse {

    private Data data;


    public Data getData() {
        return data;
    }


    /**
     * Inner, not static: each instance belongs to an enclosing response, and neither field has a
     * setter.
     */
    public class Data {
        private int count;
        private List<Comment> list;

        public List<Comment> getList() {
            return list;
        }

        public int getCount() {
            return count;
        }

    }
}
