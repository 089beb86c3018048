/*
 * Registration request whose fields other than smsId are package-private, so code outside the
 * request package reaches them only through the getters and setters; smsId is public and has no
 * accessor.
 */
package com.minobex.landabex.mode.request;

public class RegistParams extends BaseParams {
	String mobile;
	public String smsId;
	String password;
	/**
	 * mediaSource and role are ints that read 0 until their setters run.
	 */
	int mediaSource;
	int role;
	String validateNo;
	String equipId;
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public int getMediaSource() {
		return mediaSource;
	}
	public void setMediaSource(int mediaSource) {
		this.mediaSource = mediaSource;
	}
	public int getRole() {
		return role;
	}
	public void setRole(int role) {
		this.role = role;
	}
	public String getValidateNo() {
		return validateNo;
	}
	public void setValidateNo(String validateNo) {
		this.validateNo = validateNo;
	}
	public String getEquipId() {
		return equipId;
	}
	public void setEquipId(String equipId) {
		this.equipId = equipId;
	}
	
}
