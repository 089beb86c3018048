/*
 * Serializable holder of a single string smsId.
 */
package com.minobex.landabex.mode;

public class Sms implements BaseModel {
	private static final long serialVersionUID = 1L;
	public String smsId;
}
