/*
 * Response for a page of PraiseMember entries, each with public user number, nick, image name,
 * age, creation time and a DicMap for sex.
 */
package com.minobex.landabex.mode.response;

import com.minobex.landabex.mode.DicMap;

import java.util.List;

public class PraiseMemberListResponse extends BaseResponse {

    private Data data;


    public Data getData() {
        return data;
    }

    /**
     * Inner class with getters only for count and list.
     */
    public class Data {
        private int count;
        private List<PraiseMember> list;

        public int getCount() {
            return count;
        }

        public List<PraiseMember> getList() {
            return list;
        }

        /**
         * Nested inside the inner Data class, so constructing one needs both enclosing instances.
         */
        public class PraiseMember {

            public DicMap sex;
            public String userNo;
            public String nick;
            public String imgIdxName;
            /**
             * Age is kept as a string, not a number.
             */
            public String age;
            public String createTime;

        }
    }
}
