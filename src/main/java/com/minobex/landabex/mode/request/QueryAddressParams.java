/*
 * Standalone request outside BaseParams with userNo, the int lastCode and the string area.
 */
package com.minobex.landabex.mode.request;

public class QueryAddressParams {

	public String userNo;
	public int lastCode;
	public String area;
}
