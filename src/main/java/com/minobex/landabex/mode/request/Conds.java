package com.minobex.landabex.mode.request;

/**
 * One filter condition of a list request, e.g. key "subjectId", value "3".
 */
public class Conds {
	public String key;
	public String value;

	/**
	 * Both parts are strings, so numeric ids are sent as text.
	 */
	public Conds(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
