/*
 * Detail request pairing userNo with the int coseId, which reads 0 unless set.
 */
package com.minobex.landabex.mode.request;

public class WeikeDetailParams extends BaseParams {


	public String userNo;
	public int coseId;
}
