/*
 * Update request sending one key with a String value.
 */
package com.minobex.landabex.mode.request;

public class UpdateUserStringParams  extends BaseParams{
	public String userNo;
	public String key;
	public String value;
	
}
