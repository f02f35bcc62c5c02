package com.ixlazo;

import android.location.Location;

import hr.lanlelin.n149898590.HomeActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DeviceGeoHandler {

	private final String mPrefix;

	public DeviceGeoHandler() {
		mPrefix = "device://geo/";
	}

	public void handle(String url) {
		if (url.startsWith(mPrefix)) {
			int startInd = mPrefix.length();
			int endInd = url.indexOf('/', startInd + 1);
			// Extract the method name
			String method = null;
			if (endInd >= 0)
				method = url.substring(startInd, endInd);
			if ("getPosition".equals(method))
				handleGetPosition(url, endInd + 1);
		}
	}

	String getString(String key, JSONObject jobj) {
		String val = null;
		try {
			val = jobj.getString(key);
		} catch (JSONException e) {
		}
		return val;
	}

	private void handleGetPosition(String data, int start) {
		String value, completescript = null;

		try {
			value = URLDecoder.decode(data.substring(start), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}

		JSONTokener tokener = new JSONTokener(value);
		Object obj;

		try {
			// Only the first JSON object is used
			while ((obj = tokener.nextValue()) != null) {
				// A parse error ends the loop through the catch and leaves completescript null, so
				// no callback is sent.
				if (obj.getClass() == JSONObject.class) {
					JSONObject jobj = (JSONObject) obj;
					completescript = getString("complete", jobj);
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// If complete script succeded return current location using the script
		if (completescript != null) {
			// get current GPS location and pass it to the callback
			Location loc = HomeActivity.mApp.getLocation();
			String callback;
			if (loc == null) {
				callback = DeviceUrl.callbackUrl(completescript, false);
				HomeActivity.mApp.loadUrl(callback);
			} else {
				callback = DeviceUrl.callbackUrl(completescript,
						loc.getLatitude(), loc.getLongitude());
				HomeActivity.mApp.loadUrl(callback);
			}
		}
	}
}
