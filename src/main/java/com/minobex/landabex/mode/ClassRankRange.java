/*
 * Has the same shape as the trend model: a string bjmc and an Exam list mx, serializable and
 * without methods.
 */
package com.minobex.landabex.mode;

import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * 班级排名趋势
 *
 */
@DatabaseTable
public class ClassRankRange implements BaseModel {

	private static final long serialVersionUID = 6079788363862247150L;
	public String bjmc;
	public List<Exam> mx;
	
}
