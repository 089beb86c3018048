/*
 * Paged school query; xzid defaults to -1 and xxlxid to an empty string.
 */
package com.minobex.landabex.mode.request;

public class SchoolListParams extends BaseCePingListParams {
	public SchoolListParams() {
		super();
	}

	public int xzid = -1;
	public String xxlxid = "";
}
