/*
 * User account and profile, mapped by ORMLite with userNo as a non-null id. Six dictionary values
 * (school, province, city, county, level, sex) exist twice: as DicMap objects, which carry no
 * @DatabaseField and so are never stored, and as JSON strings in the matching *Str columns.
 * allDicStr serializes the objects into the strings and needs to run before a save; parseAllDicMap
 * rebuilds the objects after a load. The accessors never bridge the two forms, so each side stays
 * stale until one of those methods runs.
 */
package com.minobex.landabex.mode;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class User implements BaseModel {
	private static final long serialVersionUID = 6079788363862247150L;

	@DatabaseField(canBeNull = false,id=true)
	public String userNo;

	@DatabaseField
	public String mobile;

	@DatabaseField
	public String tsdId;

	@DatabaseField
	public String password;

	@DatabaseField
	public int mediaSource;

	@DatabaseField
	public int role;

	public String validateNo;

	@DatabaseField
	public String equipId;

	@DatabaseField
	public int source;

	@DatabaseField
	public String sourceId;

	@DatabaseField
	public int isLogin;

	@DatabaseField
	public String nick;

	@DatabaseField
	public String imgIdxName;

	@DatabaseField
	public String toInvitateCode;

	/**
	 * Each *Str column holds the JSON form of the unannotated DicMap field right after it; the
	 * pair is synced only by allDicStr and parseAllDicMap.
	 */
	@DatabaseField
	public String provinceStr;
	public DicMap province;

	@DatabaseField
	public String cityStr;
	public DicMap city;

	@DatabaseField
	public String countyStr;
	public DicMap county;

	@DatabaseField
	public String sexStr;
	public DicMap sex;

	@DatabaseField
	public String levelStr;
	public DicMap level;

	@DatabaseField
	public String schoolStr;
	public DicMap school;

	@DatabaseField
	public String sign;

	@DatabaseField
	public int scoreNum;

	@DatabaseField
	public int sysMesUReadNum;

	@DatabaseField
	public int tcMesUReadNum;

	@DatabaseField
	public String birthday;

	@DatabaseField
	public String userName;

	@DatabaseField
	public String email;

	/**
	 * isSameUser is not annotated, so it exists only in memory and reads 0 on an object loaded
	 * from the table.
	 */
	public int isSameUser;

	/**
	 * Parses one JSON string with a new Gson instance and sets no field; a null or empty string
	 * yields null, and malformed JSON throws JsonSyntaxException.
	 */
	public DicMap parseDicMap(String str) {
		return new Gson().fromJson(str, DicMap.class);
	}

	/**
	 * Rebuilds the DicMap objects from their strings in the order school, province, city, county,
	 * level, sex. A null or empty string skips that field and keeps its current object rather than
	 * clearing it; for example, a null sexStr leaves an earlier sex value in place. Malformed JSON
	 * in one string throws and leaves the later fields unparsed.
	 */
	public void parseAllDicMap() {
		if (!TextUtils.isEmpty(schoolStr))
			school = new Gson().fromJson(schoolStr, DicMap.class);

		if (!TextUtils.isEmpty(provinceStr))
			province = new Gson().fromJson(provinceStr, DicMap.class);

		if (!TextUtils.isEmpty(cityStr))
			city = new Gson().fromJson(cityStr, DicMap.class);

		if (!TextUtils.isEmpty(countyStr))
			county = new Gson().fromJson(countyStr, DicMap.class);

		if (!TextUtils.isEmpty(levelStr))
			level = new Gson().fromJson(levelStr, DicMap.class);

		if (!TextUtils.isEmpty(sexStr))
			sex = new Gson().fromJson(sexStr, DicMap.class);

	}

	/**
	 * Reverse of parseAllDicMap: writes each non-null DicMap as JSON into its *Str column. A null
	 * object leaves the old string untouched, so setting province to null keeps the previous
	 * provinceStr.
	 */
	public void allDicStr() {
		if (school != null)
			schoolStr = new Gson().toJson(school);
		if (province != null)
			provinceStr = new Gson().toJson(province);
		if (city != null)
			cityStr = new Gson().toJson(city);
		if (county != null)
			countyStr = new Gson().toJson(county);
		if (sex != null)
			sexStr = new Gson().toJson(sex);
		if (level != null)
			levelStr = new Gson().toJson(level);
	}

	/**
	 * Plain accessors follow; the Str setters do not parse, so setProvinceStr leaves province
	 * unchanged until parseAllDicMap runs.
	 */
	public String getUserNo() {
		return userNo;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPassword() {
		return password;
	}

	public int getMediaSource() {
		return mediaSource;
	}

	public int getRole() {
		return role;
	}

	public String getValidateNo() {
		return validateNo;
	}

	public String getEquipId() {
		return equipId;
	}

	public int getSource() {
		return source;
	}

	public String getSourceId() {
		return sourceId;
	}

	/**
	 * Returns the int isLogin flag unchanged; its matching setter is setLogin.
	 */
	public int isLogin() {
		return isLogin;
	}

	public String getNick() {
		return nick;
	}

	public String getImgIdxName() {
		return imgIdxName;
	}

	public String getToInvitateCode() {
		return toInvitateCode;
	}

	public String getProvinceStr() {
		return provinceStr;
	}

	public String getCityStr() {
		return cityStr;
	}

	public String getCountyStr() {
		return countyStr;
	}

	public String getSexStr() {
		return sexStr;
	}

	public String getLevelStr() {
		return levelStr;
	}

	public String getSchoolStr() {
		return schoolStr;
	}

	public void setUserNo(String userNo) {
		this.userNo = userNo;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setMediaSource(int mediaSource) {
		this.mediaSource = mediaSource;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public void setValidateNo(String validateNo) {
		this.validateNo = validateNo;
	}

	public void setEquipId(String equipId) {
		this.equipId = equipId;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public void setLogin(int isLogin) {
		this.isLogin = isLogin;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public void setImgIdxName(String imgIdxName) {
		this.imgIdxName = imgIdxName;
	}

	public void setToInvitateCode(String toInvitateCode) {
		this.toInvitateCode = toInvitateCode;
	}

	public void setProvinceStr(String provinceStr) {
		this.provinceStr = provinceStr;
	}

	public void setCityStr(String cityStr) {
		this.cityStr = cityStr;
	}

	public void setCountyStr(String countyStr) {
		this.countyStr = countyStr;
	}

	public void setSexStr(String sexStr) {
		this.sexStr = sexStr;
	}

	public void setLevelStr(String levelStr) {
		this.levelStr = levelStr;
	}

	public void setSchoolStr(String schoolStr) {
		this.schoolStr = schoolStr;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public int getScoreNum() {
		return scoreNum;
	}

	public void setScoreNum(int scoreNum) {
		this.scoreNum = scoreNum;
	}

	public int getSysMesUReadNum() {
		return sysMesUReadNum;
	}

	public void setSysMesUReadNum(int sysMesUReadNum) {
		this.sysMesUReadNum = sysMesUReadNum;
	}

	public int getTcMesUReadNum() {
		return tcMesUReadNum;
	}

	public void setTcMesUReadNum(int tcMesUReadNum) {
		this.tcMesUReadNum = tcMesUReadNum;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * These setters change only the DicMap objects; provinceStr and its peers are refreshed only
	 * by allDicStr.
	 */
	public DicMap getProvince() {
		return province;
	}

	public void setProvince(DicMap province) {
		this.province = province;
	}

	public DicMap getCity() {
		return city;
	}

	public void setCity(DicMap city) {
		this.city = city;
	}

	public DicMap getCounty() {
		return county;
	}

	public void setCounty(DicMap county) {
		this.county = county;
	}

	public DicMap getSex() {
		return sex;
	}

	public void setSex(DicMap sex) {
		this.sex = sex;
	}

	public DicMap getLevel() {
		return level;
	}

	public void setLevel(DicMap level) {
		this.level = level;
	}

	public DicMap getSchool() {
		return school;
	}

	public void setSchool(DicMap school) {
		this.school = school;
	}

}
