/*
 * Serializable holder of bjid, which starts at -1 until assigned, and the string bjmc.
 */
package com.minobex.landabex.mode;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Classes implements BaseModel {
	private static final long serialVersionUID = 6079788363862247150L;
	public int bjid = -1;
	public String bjmc;
	
}
