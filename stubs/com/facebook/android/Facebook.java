// Stand-in for Facebook's sign-in SDK, which is not served: a sign-in completes at once with a token made here.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {

	private String appId;
	private String accessToken;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void logout(Context context) {
		accessToken = null;
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		accessToken = appId + "-" + UUID.randomUUID();
		listener.onComplete(new Bundle());
	}
}
