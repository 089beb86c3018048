/*
 * Update request sending one key with a DicMap value.
 */
package com.minobex.landabex.mode.request;

import com.minobex.landabex.mode.DicMap;

public class UpdateUserDicParams  extends BaseParams{
	public String userNo;
	public String key;
	public DicMap value;
}
