/*
 * Standalone request, not a BaseParams subtype, with userNo, modelName, attrName and an int key.
 */
package com.minobex.landabex.mode.request;

public class PopwindowslistParams {
	public String userNo;
	public String modelName;
	public String attrName;
	public int key;
}
