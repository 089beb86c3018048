package com.minobex.landabex.mode;

/**
 * A dictionary entry as the server sends it: key code and display text.
 */
public class DicMap implements BaseModel {
	private static final long serialVersionUID = 1L;

	public int key;
	public String text;

	/**
	 * The empty constructor lets key and text be set after the object is created.
	 */
	public DicMap() {
	}

	public DicMap(int key, String text) {
		this.key = key;
		this.text = text;
	}

	public int getKey() {
		return key;
	}
}
