/*
 * Flattens the top level of a JSON object text into a map of strings.
 */
package com.yobn.baselib.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON 工具
 */
public class JSONUtils {

	/**
	 * 把 JSON 对象的第一层键值转成 Map(值都转成字符串)
	 * @return HashMap;json 为空或不是 JSON 对象时为null
	 */
	public static Map<String, String> parseKeyAndValueToMap(String json) {
		if (StringUtils.isEmpty(json)) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(json);
			Map<String, String> map = new HashMap<String, String>();
			Iterator<String> keys = jsonObject.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// getString renders numbers and nested values as text, e.g. {"a":1,"b":{"c":2}}
				// gives a="1" and b="{"c":2}".
				map.put(key, jsonObject.getString(key));
			}
			return map;
		} catch (JSONException e) {
			// Malformed text and a top-level array both end here as null.
			return null;
		}
	}
}
