/*
 * Paging base for CePing list requests; start defaults to 0 and limit to 100.
 */
package com.minobex.landabex.mode.request;

public class BaseCePingListParams extends BaseCePingParams {
	public BaseCePingListParams() {
		super();
	}


	public int start = 0;
	public int limit = 100;

}
