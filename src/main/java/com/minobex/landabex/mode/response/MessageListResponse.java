/*
 * Response for a page of messages: a read-only holder with a count and message list, reached
 * through getData.
 */
package com.minobex.landabex.mode.response;

import com.minobex.landabex.mode.Message;

import java.util.List;

/**
 * 消息列表
 */

public class MessageListResponse extends BaseResponse {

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
        private List<Message> list;

        public List<Message> getList() {
            return list;
        }

        public int getCount() {
            return count;
        }

    }
}
