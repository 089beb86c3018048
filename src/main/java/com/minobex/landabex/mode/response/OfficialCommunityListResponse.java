/*
 * Response for a page of community entries, each reduced to an id and a title in a nested class.
 */
package com.minobex.landabex.mode.response;

import java.util.List;

/**
 * 公众号班级圈列表
 */

public class OfficialCommunityListResponse extends BaseResponse {

    private Data data;


    public Data getData() {
        return data;
    }


    public class Data {
        /**
         * These fields are public and also have getters, so both routes reach the same values.
         */
        public int count;
        public List<CommunityDetail> list;


        public int getCount() {
            return count;
        }

        public List<CommunityDetail> getList() {
            return list;
        }

        /**
         * Doubly nested inner class, so it needs both a Data and a response instance to be
         * constructed.
         */
        public class CommunityDetail {
            public int tcId;
            public String title;
        }
    }
}
