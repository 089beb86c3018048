/*
 * Delete request naming the comment by the int tcComId along with userNo.
 */
package com.minobex.landabex.mode.request;

public class DeleteCommentParams extends BaseParams {

	public String userNo;
	public int tcComId;
}
