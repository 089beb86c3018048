/*
 * Paged exam query inheriting start 0, limit 100, secret and appCode; njid defaults to -1 and
 * every string filter to empty.
 */
package com.minobex.landabex.mode.request;

public class ExamListParams extends BaseCePingListParams {
	public ExamListParams() {
		super();
	}

	public String schoolid = "";
	public String ksrqb = "";
	public String ksrqe = "";
	public String xkid = "";
	public int njid = -1;
	public String teid = "";
	public String mobile = "";
	
}
