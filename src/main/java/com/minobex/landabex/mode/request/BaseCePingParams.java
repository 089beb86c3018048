/*
 * Root of the CePing request family, independent of BaseParams; every subclass inherits the fixed
 * secret and appCode defaults.
 */
package com.minobex.landabex.mode.request;

public class BaseCePingParams {
	public String secret = "MDAwMDAwMDAwMDAwMDAwMDAwMDAwMDAwMDAwMDAwMDA=";
	public String appCode = "123456";
	public BaseCePingParams() {
		super();
	}
	
	
}
