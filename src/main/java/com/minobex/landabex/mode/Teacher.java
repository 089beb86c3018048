/*
 * Teacher record whose teid and mobile start as empty strings rather than null; the two-argument
 * constructor stores its jsmc argument in temc.
 */
package com.minobex.landabex.mode;

import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Teacher implements BaseModel {
	private static final long serialVersionUID = 6079788363862247150L;
	public String teid = "";
	public String temc;
	public String mobile = "";
	public String schoolid;
	public Teacher(){}
	public Teacher(String teid,String jsmc){
		this.teid = teid;
		this.temc = jsmc;
	}
}
