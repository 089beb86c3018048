/*
 * Update request holding userNo and two arrays, key and value, that callers fill independently.
 */
package com.minobex.landabex.mode.request;

public class SchoolUpdateParams extends BaseParams  {
	public String userNo ;
	public String [] key ;
	public Object[] value;
}
