/*
 * Handles purchase urls from the page: for the buy method it asks Store whether the product is
 * owned and loads a callback url into the home activity's web view. Any other method is only
 * logged, and so are JSON errors.
 */
package com.ixlazo.billing;

import android.util.Log;

import com.android.vending.billing.Store;
import com.ixlazo.DeviceUrl;

import hr.lanlelin.n149898590.HomeActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class DevicePurchasesHandler {

	private static final String TAG = DevicePurchasesHandler.class.getName();

	// Methods
	public static final String METHOD_BUY = "buy";

	public void handle(DeviceUrl url) {
		String method = url.getMethod();

		try {
			if (METHOD_BUY.equals(method)) {
				handleBuy(url.getParamsJson());
			} else {
				Log.d(TAG, "Don't know how to handle: " + method);
			}
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	private void handleBuy(JSONObject params) throws JSONException {
		// Both keys are required; a missing one throws JSONException, which handle logs, and then
		// no callback is loaded.
		String productId = params.getString("productId");
		String complete = params.getString("complete");
		boolean owned = Store.purchase(productId);
		HomeActivity.mApp.loadUrl(DeviceUrl.callbackUrl(complete, productId, owned));
	}
}
