/*
 * Update request sending one key with an int value, which is 0 unless set.
 */
package com.minobex.landabex.mode.request;

public class UpdateUserIntegerParams  extends BaseParams{
	public String userNo;
	public String key;
	public int value;

}
