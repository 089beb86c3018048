/*
 * Adds equipId to the list fields inherited from CommonListParams.
 */
package com.minobex.landabex.mode.request;

public class MessageListParams extends CommonListParams {
	public String equipId;
}
