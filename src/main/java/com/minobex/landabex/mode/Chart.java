/*
 * Keeps five string fields, including a url, with no methods and no persisted field annotations.
 */
package com.minobex.landabex.mode;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Chart implements BaseModel{

	private static final long serialVersionUID = 6079788363862247150L;
	public String cCode;
	public String cType;
	public String cName;
	public String cEventType;
	public String url;
	
}
