/*
 * Request carrying equipId, userNo, mediaSource and the ints assoId and assoType.
 */
package com.minobex.landabex.mode.request;

public class ViewActionParams extends BaseParams {

	public String equipId;
	public int mediaSource;
	public int assoId;
	public int assoType;
	public String userNo;

}
