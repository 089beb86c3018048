/*
 * Empty base class for many request types; it holds no fields and only a no-argument constructor.
 */
package com.minobex.landabex.mode.request;

public class BaseParams{

	public BaseParams(){
	}
}
