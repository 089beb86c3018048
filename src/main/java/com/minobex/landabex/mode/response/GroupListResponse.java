/*
 * Response for a page of groups: a read-only holder with a count and group list, reached through
 * getData.
 */
package com.minobex.landabex.mode.response;

import com.minobex.landabex.mode.TGroup;

import java.util.List;

/**
 * 群组列表
 */

public class GroupListResponse extends BaseResponse {

    private Data data;


    public Data getData() {
        return data;
    }


    /**
     * Neither field has a setter, so values come only through reflection or code inside this
     * class.
     */
    public class Data {
        private int count;
        private List<TGroup> list;

        public List<TGroup> getList() {
            return list;
        }

        public int getCount() {
            return count;
        }

    }
}
