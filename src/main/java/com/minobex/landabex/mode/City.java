/*
 * Persisted region record whose cityId is the ORMLite primary key. CityManager fills in the type,
 * the name and the two parent ids derived from the id. Equality uses only the id, and text output
 * uses only the name.
 */
package com.minobex.landabex.mode;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable
public class City implements BaseModel {

	private static final long serialVersionUID = 8671620325107026574L;
	
	@DatabaseField(id = true)
	private int cityId = -1;
	@DatabaseField
	private String type;
	@DatabaseField
	private String cityName;
	@DatabaseField
	private int parentProvinceId;
	@DatabaseField
	private int parentCityId;
	
	
	/**
	 * Not a database field, so child regions kept here exist only in memory and are never saved.
	 */
	public List<City> subList = new ArrayList<City>();
	
	/**
	 * ORMLite builds rows read from the table through this no-argument constructor.
	 */
	public City() {

	}

	public City(String type, int cityId, String cityName, int parentProvinceId,int parentCityId) {
		this.type = type;
		this.cityId = cityId;
		this.cityName = cityName;
		this.parentProvinceId = parentProvinceId;
		this.parentCityId = parentCityId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getParentProvinceId() {
		return parentProvinceId;
	}

	public void setParentProvinceId(int parentProvinceId) {
		this.parentProvinceId = parentProvinceId;
	}

	public int getParentCityId() {
		return parentCityId;
	}

	public void setParentCityId(int parentCityId) {
		this.parentCityId = parentCityId;
	}

	@Override
	public boolean equals(Object o) {
		// Compares only cityId. The argument is cast to City, so null or another type throws
		// instead of returning false.
		return	this.cityId == ((City)o).getCityId();
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	@Override
	public String toString() {
		// Returns the name, which may be null, whenever a City is turned into text.
		return this.cityName;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}


}
