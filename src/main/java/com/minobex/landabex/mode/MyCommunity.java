/*
 * Groups Community records under one createTime string; serializable, with no behaviour.
 */
package com.minobex.landabex.mode;

import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

@DatabaseTable
public class MyCommunity implements BaseModel {

	private static final long serialVersionUID = 6079788363862247150L;
	
	public String createTime;
	public List<Community> records;
	
}
