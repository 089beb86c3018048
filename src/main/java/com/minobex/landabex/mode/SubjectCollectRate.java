/*
 * Serializable holder of a string stid with two doubles, zql and pjf.
 */
package com.minobex.landabex.mode;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class SubjectCollectRate implements BaseModel {

	private static final long serialVersionUID = 6079788363862247150L;
	public String stid;
	public double zql;
	public double pjf;
	
}
