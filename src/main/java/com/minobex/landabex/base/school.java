/*
 * Plain data model for a school: public string fields for its nature id, school-stage id, school
 * id and name.
 */
package com.minobex.landabex.base;

import com.minobex.landabex.mode.BaseModel;

public class school implements BaseModel {
	
	    private static final long serialVersionUID = 6079788363862247150L;

	     public String xzid;//性质id

    	 public String xxlxid;//学段id

    	 public String schoolid; //学校id

    	 public String schoolmc;//学校名称
   
	
}
