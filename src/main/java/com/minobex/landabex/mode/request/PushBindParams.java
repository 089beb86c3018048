/*
 * Binding request carrying userNo, mediaSource and the strings tsUserId and tsChannelId.
 */
package com.minobex.landabex.mode.request;


public class PushBindParams  extends BaseParams {

	public String userNo;
	public int mediaSource;
	public String tsUserId;
	public String tsChannelId;
}
