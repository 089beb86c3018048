/*
 * Named place record holding an address and a longitude and latitude pair as doubles.
 */
package com.minobex.landabex.mode;

public class Unit implements BaseModel{
	private static final long serialVersionUID = 1L;
	public String name;
	public String address;
	public double longitude;
	public double latitude;
}
