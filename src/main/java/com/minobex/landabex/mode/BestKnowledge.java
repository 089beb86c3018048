/*
 * Serializable holder of one string bjmc and two doubles, pjf and njf, with no methods.
 */
package com.minobex.landabex.mode;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class BestKnowledge implements BaseModel {

	private static final long serialVersionUID = 6079788363862247150L;
	public String bjmc;
	public double pjf;
	public double njf;
	
}
