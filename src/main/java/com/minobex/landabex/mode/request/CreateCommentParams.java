/*
 * Comment request carrying content with tcId, toUserNo and tcComId; the ints read 0 unless set.
 */
package com.minobex.landabex.mode.request;

public class CreateCommentParams  extends BaseParams {
	public String userNo;
	public int tcId;
	public String content;
	public String toUserNo;
	public int tcComId;
	
}
