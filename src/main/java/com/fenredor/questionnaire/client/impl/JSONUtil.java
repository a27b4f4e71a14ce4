/*
 * Puts keys and values into a JSONObject, logging and skipping any pair JSONObject rejects.
 */
package com.fenredor.questionnaire.client.impl;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

	public static JSONObject buildJSONObject(Object[] keyValues) {
		return buildJSONObject(new JSONObject(), keyValues);
	}

	public static JSONObject buildJSONObject(JSONObject json, Object[] keyValues) {
		// Reads pairs at even indexes; an odd trailing element, such as index 4 of five, is
		// ignored.
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			// String.valueOf turns a null key into "null".
			buildJSONObject(json, String.valueOf(keyValues[i]), keyValues[i + 1]);
		}
		return json;
	}

	public static JSONObject buildJSONObject(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			Log.w(JSONUtil.class.getName(), "Exception when buildJSONObject()", e);
		}
		return json;
	}
}
