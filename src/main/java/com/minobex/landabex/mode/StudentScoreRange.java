/*
 * Serializable holder of a string bjmc and three doubles, ydbl, ldbl and cdbl.
 */
package com.minobex.landabex.mode;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class StudentScoreRange implements BaseModel {

	private static final long serialVersionUID = 6079788363862247150L;
	public String bjmc;
	public double ydbl;
	public double ldbl;
	public double cdbl;
	
	
}
