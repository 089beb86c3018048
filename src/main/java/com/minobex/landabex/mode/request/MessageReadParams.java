/*
 * Request that carries only userNo on top of the empty BaseParams.
 */
package com.minobex.landabex.mode.request;

public class MessageReadParams extends BaseParams {

	public String userNo;
	
}
