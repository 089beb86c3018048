/*
 * Serializable holder of six string fields, xm, zf, njpm, bjpm, njmc and bjmc, with no behaviour.
 */
package com.minobex.landabex.mode;

import com.j256.ormlite.table.DatabaseTable;

/**
 * 学生最近考试排名
 *
 */
@DatabaseTable
public class StudentScore implements BaseModel {

	private static final long serialVersionUID = 6079788363862247150L;
	public String xm;
	public String zf;
	public String njpm;
	public String bjpm;
	public String njmc;
	public String bjmc;
}
