/*
 * Detail request pairing userNo with the int tcId and the string interVer.
 */
package com.minobex.landabex.mode.request;

public class CommunityDetailParams  extends BaseParams{
	public String userNo;
	public int tcId;
	public String interVer;
}
