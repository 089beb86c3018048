/*
 * Apply request naming an activity by the int actId, plus contact details.
 */
package com.minobex.landabex.mode.request;

public class ActiveApplyParams extends BaseParams {
	public String userNo;
	public int actId;
	public String email;
	public String mobile;
	public String userName;
}
