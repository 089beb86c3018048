package com.minobex.landabex.base;

/**
 * App-wide constants: praise flags, user field types and codes, list load types.
 */
public class CONSTANT {
	/** Appended to an avatar image name: a small crop, as CommonUtil.buildCropUrl makes. */
	public static final String AVATAR_URL = "?w=100&h=100";

	/** The isPraise flag values that items carry: 1 praised, 0 not. */
	public static final int LOVE_ACTION = 1;
	public static final int UNLOVE_ACTION = 0;

	/** Keys of the sex dictionary (User.sex.key). */
	public static final int SEX_MALE = 1;
	public static final int SEX_FEMALE = 2;

	/** Question types (stlx): subjective and objective. */
	public static final String ST_TYPE_ZG = "1";
	public static final String ST_TYPE_KG = "2";

	/** How updateUserInfo sends its value: as text, as a number, as a dictionary key. */
	public static final int UPDATE_TYPE_STRING = 0;
	/**
	 * updateUserInfo sends any type other than INT or DIC as text.
	 */
	public static final int UPDATE_TYPE_INT = 1;
	public static final int UPDATE_TYPE_DIC = 2;

	public enum LoadType {
		load_first, load_more, load_refresh
	}
}
