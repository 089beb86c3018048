/*
 * Serializable pair of User lists, cms and supers.
 */
package com.minobex.landabex.mode;

import java.util.List;

public class Member implements BaseModel {

	private static final long serialVersionUID = 6079788363862247150L;
	public List<User> cms;
	public List<User> supers;
	
}
