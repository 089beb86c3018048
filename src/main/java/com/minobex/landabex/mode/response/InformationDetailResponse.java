/*
 * Detail of one news item, held as public fields for id, title, summary, body, image name,
 * counters, praise state and share link.
 */
package com.minobex.landabex.mode.response;

/**
 * 资讯详情
 */

public class InformationDetailResponse extends BaseResponse {

    private Data data;


    public Data getData() {
        return data;
    }

    public class Data {
        public int newsId;
        public String imgIdxName;
        public String summary;
        public int accessNum;
        /**
         * Praise state is stored as an int rather than a boolean.
         */
        public int isPraise;
        public String title;
        public int praiseNum;
        public String shareUrl;//分享链接
        public String detail;
    }
}
