/*
 * Response carrying a single comment record in a public field.
 */
package com.minobex.landabex.mode.response;

import com.minobex.landabex.mode.Comment;

/**
 * 评论班级圈
 */

public class CreateCommentResponse extends BaseResponse {


    public Comment data;

}
