/*
 * Response for a file upload, returning one string field inside a nested holder.
 */
package com.minobex.landabex.mode.response;

/**
 * 文件上传返回
 */

public class FileUploadResponse extends BaseResponse {

    public Data data;


    public class Data {
        public String qnPicId;
    }
}
