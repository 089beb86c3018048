/*
 * Delete request naming the entry by the int tcId along with userNo.
 */
package com.minobex.landabex.mode.request;

public class DeleteComnunityParams extends BaseParams {

	public String userNo;
	public int tcId;
}
