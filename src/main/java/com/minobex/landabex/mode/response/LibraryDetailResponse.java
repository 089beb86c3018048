/*
 * Detail of one library document as public fields: id, title, summary, file size and type, image
 * name, counters, praise state, share link and creation time.
 */
package com.minobex.landabex.mode.response;

/**
 * 图书馆详情
 */

public class LibraryDetailResponse extends BaseResponse {

    private Data data;

    public Data getData() {
        return data;
    }


    public class Data {
        public String title;
        public int accessNum;
        public int praiseNum;
        /**
         * File size and type are strings, so any arithmetic needs parsing first.
         */
        public String fileSize;
        public String fileType;
        public String createTime;
        public String shareUrl;
        public String imgIdxName;
        public String summary;
        public int docId;
        public int isPraise;
    }
}
