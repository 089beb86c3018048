/*
 * Filter set whose unset njid and bjid default to -1, teid to the string "-1", and the other ids
 * to empty strings.
 */
package com.minobex.landabex.mode.request;

public class CepingCommonParams extends BaseCePingParams {
	public String teid = "-1";
	public int njid = -1;
	public int bjid = -1;
	public String xkid = "";
	public String ksid = "";
	public String schoolid = "";
	public CepingCommonParams() {
		super();
	}

}
