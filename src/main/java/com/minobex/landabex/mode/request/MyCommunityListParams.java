/*
 * Adds toUserNo and the int isUser to the fields inherited from CommonListParams.
 */
package com.minobex.landabex.mode.request;

public class MyCommunityListParams extends CommonListParams {
	public String toUserNo;
	public int isUser;
}
