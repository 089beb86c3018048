/*
 * Request carrying userNo, mediaSource and the ints assoId, assoType and isPraise.
 */
package com.minobex.landabex.mode.request;

public class LoveActionParams extends BaseParams {

	public String userNo;
	public int mediaSource;
	public int assoId;
	public int assoType;
	public int isPraise;
}
