/*
 * Plain record of four strings: xkid with xkmc, and sjid with sjmc.
 */
package com.minobex.landabex.mode;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class TestPaper implements BaseModel {
	private static final long serialVersionUID = 6079788363862247150L;
	public String xkid;
	public String xkmc;
	public String sjid;
	public String sjmc;
}
