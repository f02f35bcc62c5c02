// Stand-in for JanRain's Engage sign-in SDK, which is not served: a sign-in succeeds at once with a token made here.
package com.janrain.android.engage;

import android.content.Context;

import com.janrain.android.engage.types.JRDictionary;

import java.util.UUID;

public class JREngage {

	private final String appId;
	private final JREngageDelegate delegate;

	private JREngage(String appId, JREngageDelegate delegate) {
		this.appId = appId;
		this.delegate = delegate;
	}

	/**
	 * tokenUrl is ignored here, unlike Engage, which posts the token to it.
	 */
	public static JREngage initInstance(Context context, String appId, String tokenUrl, JREngageDelegate delegate) {
		return new JREngage(appId, delegate);
	}

	public void setAlwaysForceReauthentication(boolean force) {
	}

	public void showAuthenticationDialog() {
		showAuthenticationDialog(null);
	}

	public void showAuthenticationDialog(String provider) {
		JRDictionary user = new JRDictionary();
		user.put("token", appId + "-" + UUID.randomUUID());
		delegate.jrAuthenticationDidSucceedForUser(user, provider);
	}
}
