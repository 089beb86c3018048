/*
 * Address record holding province, city and county names plus a latitude and longitude pair,
 * serializable through BaseModel.
 */
package com.minobex.landabex.mode;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Address implements BaseModel{
	public String provinceName;
	public String cityName;
	public String countyName;
	public String name;
	public double latitude;
	public double longitude;
	private static final long serialVersionUID = 1L;
}
