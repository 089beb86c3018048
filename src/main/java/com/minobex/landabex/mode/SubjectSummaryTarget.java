/*
 * Plain record holding three doubles, ndl, ndp and qfd, plus the string stid, all read and written
 * as public fields.
 */
package com.minobex.landabex.mode;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class SubjectSummaryTarget implements BaseModel {
	private static final long serialVersionUID = 6079788363862247150L;
	public double ndl;
	public double ndp;
	public double qfd;
	public String stid;
}
