/*
 * Request that carries only userNo on top of the empty BaseParams.
 */
package com.minobex.landabex.mode.request;

public class GroupTagListParams extends BaseParams {
	public String userNo;
}
