/*
 * Response for a page of community messages, held as a count and a message list that can both be
 * replaced.
 */
package com.minobex.landabex.mode.response;

import com.minobex.landabex.mode.CommunityMessage;

import java.util.List;

/**
 * 班级圈留言列表
 */

public class CommunityMessageResponse extends BaseResponse {

    private Data data;


    public Data getData() {
        return data;
    }


    /**
     * Inner, not static, so it needs an enclosing response to be constructed.
     */
    public class Data {
        private int count;
        private List<CommunityMessage> list;

        public List<CommunityMessage> getList() {
            return list;
        }

        public int getCount() {
            return count;
        }

        /**
         * Replaces only the reference; the count keeps its old value.
         */
        public void setList(List<CommunityMessage> list) {
            this.list = list;
        }

        public void setCount(int count) {
            this.count = count;
        }
    }
}
