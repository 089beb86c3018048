/*
 * Response for a page of MyCommunity records, whose holder adds a public User next to a count and
 * list that are both settable.
 */
package com.minobex.landabex.mode.response;

import com.minobex.landabex.mode.MyCommunity;
import com.minobex.landabex.mode.User;

import java.util.List;

/**
 * 我的班级列表
 */

public class MyCommunityListResponse extends BaseResponse {

    private Data data;


    public Data getData() {
        return data;
    }


    /**
     * Inner, not static, so it needs an enclosing response to be constructed.
     */
    public class Data {
        private int count;
        /**
         * Only user is a public field; count and list go through accessors.
         */
        public User user;
        private List<MyCommunity> list;

        public List<MyCommunity> getList() {
            return list;
        }

        public int getCount() {
            return count;
        }

        /**
         * Replaces only the reference; count keeps its old value unless set separately.
         */
        public void setList(List<MyCommunity> list) {
            this.list = list;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
