/*
 * Post request with content text, the array qnIds, an Address and the int isAnous.
 */
package com.minobex.landabex.mode.request;

import com.minobex.landabex.mode.Address;

public class CreateCommunityParams extends BaseParams {
	public String userNo;
	public String content;
	public String[] qnIds;
	public Address address;
	public int isAnous;
}
