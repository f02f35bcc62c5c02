// Stand-in for JanRain's Engage sign-in SDK, which is not served: the signed-in user's values.
package com.janrain.android.engage.types;

import java.util.HashMap;

public class JRDictionary extends HashMap<String, Object> {

	public String getAsString(String key) {
		Object value = get(key);
		return value == null ? null : value.toString();
	}
}
