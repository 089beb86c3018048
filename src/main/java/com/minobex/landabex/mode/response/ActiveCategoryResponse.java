/*
 * Response holding a public list of activity categories beside the inherited error fields.
 */
package com.minobex.landabex.mode.response;

import com.minobex.landabex.mode.Category;

import java.util.List;

/**
 * 活动分类列表
 */

public class ActiveCategoryResponse extends BaseResponse {

    public List<Category> data;

}
