/*
 * isEmpty treats null and whitespace-only text alike, so "  " counts as empty.
 */
package com.evravan.base.util;

import java.util.UUID;

/**
 * String helpers.
 */
public class StringUtils {

	public static String generateUUID() {
		return UUID.randomUUID().toString();
	}

	public static boolean isEmpty(String value) {
		return value == null || value.trim().isEmpty();
	}
}
