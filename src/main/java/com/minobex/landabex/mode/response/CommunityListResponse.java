/*
 * Response for a page of communities: the holder keeps a count, the regular list and a separate
 * top list, all settable.
 */
package com.minobex.landabex.mode.response;

import com.minobex.landabex.mode.Community;

import java.util.List;

/**
 * 班级列表
 */

public class CommunityListResponse extends BaseResponse {

    private Data data;


    public Data getData() {
        return data;
    }


    /**
     * Getters return the stored lists themselves, so changes a caller makes to them show up in
     * this holder.
     */
    public class Data {
        private int count;
        private List<Community> list;
        private List<Community> top;
        public List<Community> getList() {
            return list;
        }

        public int getCount() {
            return count;
        }

        public List<Community> getTop() {
            return top;
        }

        public void setTop(List<Community> top) {
            this.top = top;
        }

        public void setList(List<Community> list) {
            this.list = list;
        }

        /**
         * Setting count leaves list untouched, so the two can disagree if only one is updated.
         */
        public void setCount(int count) {
            this.count = count;
        }
    }
}
