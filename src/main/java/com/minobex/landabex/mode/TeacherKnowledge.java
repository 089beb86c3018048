/*
 * Record of jsmc and teid with a list mx of Data entries; Data is a non-static inner class, so
 * creating one in code needs an enclosing instance.
 */
package com.minobex.landabex.mode;

import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable
public class TeacherKnowledge implements BaseModel {
	private static final long serialVersionUID = 6079788363862247150L;

	public String jsmc;

	public String teid;

	public List<Data> mx;

	public class Data {
		public int cws;
		public String zsd;
	}
}
