/*
 * Persisted code-and-name entry grouped by a type string, with the TYPE constants as its known
 * type values. It does not implement BaseModel.
 */
package com.minobex.landabex.mode;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Dictionary {
	public final static String TYPE_CITY = "city";
	public final static String TYPE_PROVINCE = "province";
	public final static String TYPE_COUNTY = "county";
	public final static String TYPE_LEVEL = "level";
	public final static String TYPE_CATEGORY = "category";
	public final static String TYPE_SCHOOL = "school";
	public final static String TYPE_PRICE = "price";
	public final static String TYPE_WKMK = "Wkmk";
	public final static String TYPE_SUBJECT = "subject";
	
	@DatabaseField(generatedId = true)
	public long id;
	@DatabaseField
	public String type;
	@DatabaseField
	public int code;
	
	@DatabaseField
	public String name;
	
	/**
	 * Not a database field; it holds selection state in memory only.
	 */
	public boolean isSelected;
	
	public Dictionary(int key,String name,String type){
		this.code = key;
		this.name = name;
		this.type = type;
	}
	
	public Dictionary(){
		
	}
}
