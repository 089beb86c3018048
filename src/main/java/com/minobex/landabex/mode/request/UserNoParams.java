/*
 * Request carrying only userNo, which is package-private and reached from other packages through
 * its accessor pair.
 */
package com.minobex.landabex.mode.request;

public class UserNoParams extends BaseParams {
	
	String userNo;

	public String getUserNo() {
		return userNo;
	}

	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}
}
