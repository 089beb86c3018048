/*
 * Exam record with string identifiers, an int njid starting at -1, a double pjf, an int pm and a
 * list of TestPaper entries.
 */
package com.minobex.landabex.mode;

import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * 考试
 *
 */
@DatabaseTable
public class Exam implements BaseModel {

	private static final long serialVersionUID = 6079788363862247150L;
	public String ksmc;
	public String ksid;
	public String xq;
	public String schoolid;
	public int njid = -1;
	public double pjf;
	public List<TestPaper> sjxx;
	public int pm;
}
