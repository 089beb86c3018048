/*
 * Detail request pairing the int docId with userNo; docId reads 0 unless set.
 */
package com.minobex.landabex.mode.request;

public class LibraryDetailParams extends BaseParams {
	public int docId;
	public String userNo;
}
