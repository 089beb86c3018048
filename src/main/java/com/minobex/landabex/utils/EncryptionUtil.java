/*
 * Holds the HMAC-SHA1 algorithm name and UTF-8 charset name as constants.
 */
package com.minobex.landabex.utils;

public class EncryptionUtil {

	private static final String MAC_NAME = "HmacSHA1";
	private static final String ENCODING = "UTF-8";
}
