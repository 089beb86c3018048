/*
 * Standalone request outside BaseParams with userNo and the ints areaCode and type.
 */
package com.minobex.landabex.mode.request;

public class QuerySchoolParams {

	public String userNo;
	public int areaCode;
	public int type;
}
