/*
 * Persisted search term keyed by name plus type, with an update time. The TYPE constants are the
 * type values that SearchHistoryManager.clearByType can delete by.
 */
package com.minobex.landabex.mode;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class SearchHistory implements BaseModel {
	private static final long serialVersionUID = 1L;
	
	public static final String TYPE_LIBRARY = "library";
	public static final String TYPE_WEIKE = "weike";
	public static final String TYPE_ACTIVE = "active";
	public static final String TYPE_CONSULT = "consult";
	
	@DatabaseField(id = true)
	public String key;
	@DatabaseField
	public String name;
	@DatabaseField
	public long updateTime;
	@DatabaseField
	public String type;
	
	/**
	 * ORMLite builds rows read from the table through this constructor.
	 */
	public SearchHistory(){}
	
	public SearchHistory(String name ,long updateTime , String type){
		this.name = name;
		this.updateTime = updateTime;
		this.type = type;
		// The name is joined directly to the type, so saving math under library twice targets the
		// single row keyed mathlibrary.
		this.key = name + type;
	}
	
}
