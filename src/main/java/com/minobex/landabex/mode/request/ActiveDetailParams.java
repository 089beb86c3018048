/*
 * Detail request pairing userNo with the int actId, which reads 0 unless set.
 */
package com.minobex.landabex.mode.request;

public class ActiveDetailParams extends BaseParams {
	public String userNo;
	public int actId;

}
