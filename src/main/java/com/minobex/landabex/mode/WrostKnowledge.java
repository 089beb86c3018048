/*
 * Plain record of two doubles, njf and pjf, plus the string bjmc.
 */
package com.minobex.landabex.mode;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class WrostKnowledge implements BaseModel {
	private static final long serialVersionUID = 6079788363862247150L;

	public double njf;
	
	public double pjf;
	
	public String bjmc;
}
