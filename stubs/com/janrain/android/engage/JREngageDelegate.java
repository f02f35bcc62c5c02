// Stand-in for JanRain's Engage sign-in SDK, which is not served: the delegate that JREngage calls.
package com.janrain.android.engage;

import com.janrain.android.engage.net.async.HttpResponseHeaders;
import com.janrain.android.engage.types.JRActivityObject;
import com.janrain.android.engage.types.JRDictionary;

public interface JREngageDelegate {

	void jrEngageDialogDidFailToShowWithError(JREngageError error);

	void jrAuthenticationDidNotComplete();

	void jrAuthenticationDidSucceedForUser(JRDictionary user, String provider);

	void jrAuthenticationDidFailWithError(JREngageError error, String provider);

	void jrAuthenticationDidReachTokenUrl(String tokenUrl, HttpResponseHeaders response, String payload,
			String provider);

	void jrAuthenticationCallToTokenUrlDidFail(String tokenUrl, JREngageError error, String provider);

	void jrSocialDidNotCompletePublishing();

	void jrSocialDidCompletePublishing();

	void jrSocialDidPublishJRActivity(JRActivityObject activity, String provider);

	void jrSocialPublishJRActivityDidFail(JRActivityObject activity, JREngageError error, String provider);
}
