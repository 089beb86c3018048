/*
 * Paged filter set: start 0 and limit 100 come from BaseCePingListParams, njid and bjid default to
 * -1, teid and the other id strings to empty, while sjid and stlx stay null.
 */
package com.minobex.landabex.mode.request;

public class CepingListCommonParams extends BaseCePingListParams {

	public String sjid;
	
	public String kslx = "";
	
	public String  stlx;
	
	public String teid = "";
	public int njid = -1;
	public int bjid = -1;
	public String xkid = "";
	public String ksid = "";
	public String schoolid = "";
	
	public CepingListCommonParams() {
		super();
	}


	
}
