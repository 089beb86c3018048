/*
 * Feedback request with an int type plus content and contact strings.
 */
package com.minobex.landabex.mode.request;

public class FeedbackParams  extends BaseParams  {
	public String userNo;
	public int type;
	public String content;
	public String contact;
}
