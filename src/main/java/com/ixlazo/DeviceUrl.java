package com.ixlazo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DeviceUrl {
	private static final String URL_PREFIX = "device://";
	
	private String url;
	private String method;
	private String handler;
	private JSONObject paramsJson;
	
	public DeviceUrl(String url) {
		createFromUrl(url);
	}
	
	public String getUrl() {
		return url;
	}

	public String getMethod() {
		return method;
	}

	public String getHandler() {
		return handler;
	}

	public JSONObject getParamsJson() {
		return paramsJson;
	}
	
	private void createFromUrl(String url) {
		this.url = url;
		
		// Splitting before decoding keeps encoded slashes in the parameters intact. Without the
		// prefix, handler, method and params all stay null.
		String [] urlParts = url.startsWith(URL_PREFIX) ? url.substring(URL_PREFIX.length()).split("/") : new String[0];
		handler = urlParts.length > 0 ? urlParts[0] : null;
		method = urlParts.length > 1 ? urlParts[1] : null;
		paramsJson = null;
		
		// Parameters stay null when there are fewer than three segments or the JSON can't be
		// parsed.
		if (urlParts.length >= 3) {
			try {
				paramsJson = getJson(urlParts[urlParts.length-1]);
			} catch (JSONException e) {
				e.printStackTrace();
				paramsJson = null;
			}
		}
	}
	
	private JSONObject getJson(String data) throws JSONException {
		String jsonString;
		try {
			jsonString = URLDecoder.decode(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		return (JSONObject) new JSONTokener(jsonString).nextValue();
	}
	
	/**
	 * Numbers and JSONObjects are inserted raw; anything else becomes a JSON-quoted string. For
	 * example, callbackUrl("f", "a", 5) gives javascript:f("a",5).
	 */
	public static String callbackUrl(String functionName, Object... values) {
		StringBuilder sb = new StringBuilder();
		sb.append("javascript:").append(functionName).append("(");		
		
		boolean firstParam = true;
		for (Object value : values) {
			if (firstParam) {
				firstParam = false;
			} else {
				sb.append(",");
			}
			
			if (value instanceof Integer || value instanceof Double || value instanceof Float || value instanceof JSONObject) {
				sb.append(value.toString());
			} else {
				sb.append(JSONObject.quote(value.toString()));
			}
		}
		
		sb.append(")");
		
		return sb.toString();
	}
	

}
