/*
 * Converts objects to JSON text and back through one Gson instance with default settings, held by
 * each JSONUtils object.
 */
package com.evravan.appplatform.json;

import com.evravan.core.vo.UserProfileVO;
import com.google.gson.Gson;

/**
 * JSON mapping of values for one user.
 */
public class JSONUtils {

	private final Gson gson = new Gson();

	public JSONUtils(UserProfileVO userProfileVO) {
	}

	public String objectToJson(Object value) {
		return gson.toJson(value);
	}

	public <T> T jsonToObject(String json, Class<T> type) {
		return gson.fromJson(json, type);
	}
}
