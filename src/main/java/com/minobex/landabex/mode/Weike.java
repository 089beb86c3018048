/*
 * Course record with counters and a list of Video entries; Video is a non-static inner class, so
 * building one in code needs an enclosing Weike instance.
 */
package com.minobex.landabex.mode;

import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable
public class Weike implements BaseModel {
	private static final long serialVersionUID = 6079788363862247150L;
	public int coseId;
	public String title;
	public String imgIdxName;
	public String summary;
	public String detail;
	public int isPraise;
	public int praiseNum;
	public int playNum;
	public int accessNum;
	public String shareUrl;
	public List<Video> videos;
	
	/**
	 * Video keeps its own imgIdxName, separate from the course-level field.
	 */
	public class Video{
		public int coseIdxId;
		public String videoIdxName;
		public String imgIdxName;
	}
}
