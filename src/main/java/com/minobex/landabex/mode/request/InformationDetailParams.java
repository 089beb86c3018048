/*
 * Detail request pairing the int newsId with userNo; newsId reads 0 unless set.
 */
package com.minobex.landabex.mode.request;

public class InformationDetailParams extends BaseParams {
	public int newsId;
	public String userNo;
}
