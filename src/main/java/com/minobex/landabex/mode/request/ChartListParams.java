/*
 * Chart list request with string and int identifiers; eType and njId read 0 unless set.
 */
package com.minobex.landabex.mode.request;

public class ChartListParams extends BaseParams {
	public String userNo;
	public String examId;
	public int eType;
	public String schId;
	public int njId;
}
