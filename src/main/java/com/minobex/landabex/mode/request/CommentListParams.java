/*
 * Adds the int tcId to the list fields inherited from CommonListParams.
 */
package com.minobex.landabex.mode.request;

public class CommentListParams extends CommonListParams {
	public int tcId;
	
}
