/*
 * Response for a page of group members, whose entries are a nested class of public fields for user
 * number, nick, image name, role and creation time.
 */
package com.minobex.landabex.mode.response;

import java.util.List;

/**
 * 群成员列表
 */

public class GroupMemberListResponse extends BaseResponse {

    private Data data;


    public Data getData() {
        return data;
    }

    /**
     * Inner class with no setters; count and list are readable only.
     */
    public class Data {
        private int count;
        private List<GroupMember> list;

        public int getCount() {
            return count;
        }

        public List<GroupMember> getList() {
            return list;
        }

        /**
         * Inner class of Data, itself inner to the response, so constructing one directly needs
         * both enclosing instances.
         */
        public class GroupMember {
            public String userNo;
            public String nick;
            public String imgIdxName;
            public int role;
            public String createTime;
        }


    }
}
