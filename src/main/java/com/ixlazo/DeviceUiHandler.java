package com.ixlazo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.janrain.android.engage.JREngage;
import com.janrain.android.engage.JREngageDelegate;
import com.janrain.android.engage.JREngageError;
import com.janrain.android.engage.net.async.HttpResponseHeaders;
import com.janrain.android.engage.types.JRActivityObject;
import com.janrain.android.engage.types.JRDictionary;
import com.ixlazo.twitter.TwitterDialog;

import hr.lanlelin.n149898590.HomeActivity;
import hr.lanlelin.n149898590.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DeviceUiHandler {
	/**
	 * handle uses this prefix's length to find where the method segment ends.
	 */
	public static final String URL_PREFIX = "device://ui/";
	
	private static final String TAG = DeviceUiHandler.class.getName();
	
	private static final String METHOD_SET_TITLE = "setTitle";
	private static final String METHOD_SHOW_TOAST = "showToast";
	private static final String METHOD_SHOW_SHARE_MENU = "showShareMenu";
	private static final String METHOD_HIDE_SPLASH_SCREEN = "hideSplashScreen";
	private static final String METHOD_HIDE_KEYBOARD = "hideKeyboard";
	private static final String METHOD_CHECK_APPIRATER = "checkAppirater";
	private static final String METHOD_SHOW_FACEBOOK_DIALOG = "showFacebookDialog";
	private static final String METHOD_SHOW_JAN_RAIN_DIALOG = "showJanRainDialog";
	private static final String METHOD_SHOW_TWITTER_DIALOG = "showTwitterDialog";
	
	private static final String PARAM_TITLE = "title";
	private static final String PARAM_CALLBACK = "callback";

	/**
	 * A plain prefix test. UrlHandler calls it before handle, and handle's index arithmetic relies
	 * on the prefix being present.
	 */
	public static boolean canHandle(String url) {
		return url.startsWith(URL_PREFIX);
	}
	
	public void handle(String url) {
		int urlGroupInd = url.indexOf('/', URL_PREFIX.length()+1);
        if (urlGroupInd < 0) {
        	urlGroupInd = url.length() - 1;
        }
        // showToast and the login handlers take their parameters from DeviceUrl, which reads only
        // the last segment. setTitle and showShareMenu instead reparse the raw remainder, so for
        // them the JSON is everything after the method segment, slashes included.
        DeviceUrl deviceUrl = new DeviceUrl(url);
        try {
			String method = deviceUrl.getMethod();
			if (METHOD_SET_TITLE.equals(method)) {
				handleSetTitle(url, urlGroupInd+1);
			} else if (METHOD_SHOW_TOAST.equals(method)) {
				handleShowToast(deviceUrl);
			} else if (METHOD_SHOW_SHARE_MENU.equals(method)) {
				handleShowShareMenu(url, urlGroupInd+1);
			} else if (METHOD_HIDE_SPLASH_SCREEN.equals(method)) {
				HomeActivity.mApp.hideSplashScreen();
			} else if (METHOD_HIDE_KEYBOARD.equals(method)) {
				handleHideKeyboard();
			} else if (METHOD_CHECK_APPIRATER.equals(method)) {
				handleCheckAppirater(deviceUrl);
			} else if (METHOD_SHOW_FACEBOOK_DIALOG.equals(method)) {
				handleShowFacebookDialog(deviceUrl);
			} else if (METHOD_SHOW_JAN_RAIN_DIALOG.equals(method)) {
				handleShowJanRainDialog(deviceUrl);
			} else if (METHOD_SHOW_TWITTER_DIALOG.equals(method)) {
				handleShowTwitterDialog(deviceUrl);
			} else {
				Log.d(TAG, "Don't know how to handle: " + method);
			}
		} catch (JSONException e) {
			// A required parameter that is missing or has the wrong type ends the request here,
			// and the page gets no callback.
			Log.e(TAG, e.getMessage(), e);
		}
	}

	private void handleHideKeyboard() {
		InputMethodManager imm = (InputMethodManager)HomeActivity.mApp.getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			// Uses the web view's window token. Flags 0 sets neither HIDE_IMPLICIT_ONLY nor
			// HIDE_NOT_ALWAYS.
			imm.hideSoftInputFromWindow(HomeActivity.mApp.findViewById(R.id.webview).getApplicationWindowToken(), 0);

		
	}

	private void handleCheckAppirater(DeviceUrl deviceUrl) throws JSONException {
		JSONObject paramsJson = deviceUrl.getParamsJson();
		// Both counts are required. getInt throws JSONException if either is absent or can't be
		// read as an int, and checkAppirater is then never reached.
		int numStarts = paramsJson.getInt("appirater_starts_before_prompt");
		int numDays = paramsJson.getInt("days_before_prompt");
		HomeActivity.mApp.checkAppirater(numStarts, numDays);
	}
	
	private void handleShowJanRainDialog(DeviceUrl deviceUrl) throws JSONException {
		JSONObject paramsJson = deviceUrl.getParamsJson();
		
		final String callback = paramsJson.getString("callback");
		final String appId = paramsJson.getString("appId");
		// Passed to JREngage as null. The success path below reads the token from the user
		// dictionary.
		String tokenUrl = null;
		// The providers key must be present, though it may be empty. An empty value opens the
		// general dialog below.
		String provider = paramsJson.getString("providers");
		
		// Initialises the engine again on each request, using this call's appId and a delegate
		// that captures this call's callback name. Every delegate method except the authentication
		// success only logs.
		JREngage engage = JREngage.initInstance(HomeActivity.mApp, appId, tokenUrl, new JREngageDelegate() {
			
			@Override
			public void jrSocialPublishJRActivityDidFail(JRActivityObject arg0,
					JREngageError arg1, String arg2) {
				Log.e(TAG, "JR fail");
			}
			
			@Override
			public void jrSocialDidPublishJRActivity(JRActivityObject arg0, String arg1) {
				Log.d(TAG, "JR did publish");
			}
			
			@Override
			public void jrSocialDidNotCompletePublishing() {
				Log.e(TAG, "JR fail");
				
			}
			
			@Override
			public void jrSocialDidCompletePublishing() {
				Log.d(TAG, "JR did publish");
			}
			
			@Override
			public void jrEngageDialogDidFailToShowWithError(JREngageError arg0) {
				Log.e(TAG, "engage fail");
				
			}
			
			@Override
			public void jrAuthenticationDidSucceedForUser(JRDictionary user,
					String provider) {

				String token = user.getAsString("token");
				
				// The token goes back to the page as one quoted string argument, for example
				// javascript:onLogin("tok").
				String callbackUrl = DeviceUrl.callbackUrl(callback, token);
				
				// Send received data
				HomeActivity.mApp.loadUrl(callbackUrl);
			}

			@Override
			public void jrAuthenticationDidReachTokenUrl(String tokenUrl,
					HttpResponseHeaders response, String tokenUrlPayload,
					String provider) {
				Log.d(TAG, "JR did publish");
				
			}

			@Override
			public void jrAuthenticationDidNotComplete() {
				Log.e(TAG, "engage fail");
				
			}

			@Override
			public void jrAuthenticationDidFailWithError(JREngageError error,
					String provider) {
				Log.e(TAG, "engage fail");
				
			}

			@Override
			public void jrAuthenticationCallToTokenUrlDidFail(String tokenUrl,
					JREngageError error, String provider) {
				Log.e(TAG, "engage fail");
			}
		});
		
		// Asks for a fresh sign-in each time instead of reusing a stored session.
		engage.setAlwaysForceReauthentication(true);
		
		if (provider != null && !provider.equals("")) {
			// The name is lower-cased, so a value such as Twitter is passed as twitter.
			engage.showAuthenticationDialog(provider.toLowerCase());
		} else {
			engage.showAuthenticationDialog();
		}		
		
	}
	
	private void handleShowTwitterDialog(DeviceUrl deviceUrl) throws JSONException {
		JSONObject paramsJson = deviceUrl.getParamsJson();
		final String networkHost = paramsJson.getString("networkHost");
		final String callback = paramsJson.getString("callback");
		// networkHost goes to createForNetworkHost to build the dialog. The listener keeps this
		// call's callback name.
		TwitterDialog twitterDlg = TwitterDialog.createForNetworkHost(networkHost, HomeActivity.mApp, new TwitterDialog.DialogListener() {					
			@Override
			public void onError() {
				Log.e(TAG, "Twitter error!");
			}
			
			@Override
			public void onComplete(Bundle values) {
				String accessToken = values.getString("oauth_token");
				String accessTokenVerifier = values.getString("oauth_verifier");
				// The token and verifier become two quoted arguments, as in
				// javascript:cb("t","v").
				String jsstr = DeviceUrl.callbackUrl(callback, accessToken, accessTokenVerifier);
				HomeActivity.mApp.loadUrl(jsstr);
			}
			
			@Override
			public void onCancel() {
				Log.d(TAG, "Twitter cancel");
			}
		});	
		
		twitterDlg.show();
		
		
	}
	
	private void handleShowFacebookDialog(DeviceUrl deviceUrl) throws JSONException {
		JSONObject paramsJson = deviceUrl.getParamsJson();
		final String appId = paramsJson.getString("appId");
		final String callback = paramsJson.getString("callback");
		
		// This Facebook object belongs to the activity, so the appId set here stays in place for
		// later users of the same object.
		final Facebook facebook = HomeActivity.mApp.getFacebook();
		facebook.setAppId(appId);
		
		String[] permissions = new String[]{"offline_access", "read_friendlists", "publish_stream", "manage_friendlists", "email"};
		
		// Logs out before authorizing so that login starts from a signed-out state. Any logout
		// failure is ignored so that authorization still starts.
		try {
			facebook.logout(HomeActivity.mApp);
		} catch (Exception e) {
		}
		
		facebook.authorize(HomeActivity.mApp, permissions, -1, new Facebook.DialogListener() {
			
			
			@Override
			public void onFacebookError(FacebookError e) {
				Log.e(TAG, "Facebook error : " + e.getMessage());
			}
			
			@Override
			public void onError(DialogError e) {
				Log.e(TAG, "Facebook error : " + e.getMessage());
			}
			
			@Override
			public void onComplete(Bundle values) {
				// The token is read from the Facebook object after authorization completes, not
				// from the result Bundle.
				String accessToken = facebook.getAccessToken();
				String jsstr = DeviceUrl.callbackUrl(callback, accessToken);
				HomeActivity.mApp.loadUrl(jsstr);
			}
			
			@Override
			public void onCancel() {
				Log.d(TAG, "Facebook cancel");
			}
		});
		
	}
	
	private void handleSetTitle(String data, int start) throws JSONException {
		String jsonString;
		try {
			// Decoding happens after cutting at start, so percent-encoded characters in the JSON
			// can't shift the start index.
			jsonString = URLDecoder.decode(data.substring(start), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		JSONTokener tokener = new JSONTokener(jsonString);
		// Reads values in order and skips any that is not exactly a JSONObject. It stops at the
		// first object, and only that object is used.
		for (;;) {
			Object obj = tokener.nextValue();
			if ( obj == null ) {
				break;
			}
			if ( obj.getClass() == JSONObject.class ) {
				JSONObject json = (JSONObject) obj;
				// optString returns an empty string when text is missing, so the title is then set
				// to empty.
				String title = json.optString("text");
				if ( title != null ) {
					HomeActivity.mApp.setTitle(title);
				}
				break;
			}
		}
		
	}
	
	private void handleShowToast(DeviceUrl url) throws JSONException {
		Context context = HomeActivity.mApp.getApplicationContext();
		// getString makes text mandatory. It throws JSONException when the key is absent.
		CharSequence text = url.getParamsJson().getString("text");
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(context, text, duration);
		// Pins the toast to the bottom centre with no offset.
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}
	
	private void handleShowShareMenu(String data, int start) throws JSONException {
		String jsonString;
		try {
			jsonString = URLDecoder.decode(data.substring(start), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		JSONTokener tokener = new JSONTokener(jsonString);
		for (;;) {
			Object obj = tokener.nextValue();
			if ( obj == null ) {
				break;
			}
			if ( obj.getClass() == JSONObject.class ) {
				JSONObject jobj = (JSONObject) obj;
				String title = jobj.optString("title");
				String shareUrl = jobj.optString("sharedUrl");
				String shareDescription = jobj.optString("text");
				// Builds the shared text as the description, a space, then the URL. For example,
				// text Look and sharedUrl U give "Look U", and an empty text gives just "U".
				if (shareDescription == null || "".equals(shareDescription))
					shareDescription = "";
				if (shareUrl != null && !"".equals(shareUrl)) {
					if (!"".equals(shareDescription))
						shareDescription += " ";
					shareDescription += shareUrl;
				}
				// optString never returns null, so this check passes for any object found, even
				// one with empty fields.
				if ( title != null && shareUrl != null ) {
					Intent sendIntent = new Intent(Intent.ACTION_SEND);
					sendIntent.setType("text/plain");
					sendIntent.putExtra( Intent.EXTRA_TEXT, shareDescription);
					// The chooser shows title as its heading, and the shared Intent carries only
					// EXTRA_TEXT.
					HomeActivity.mApp.startActivity(Intent.createChooser(sendIntent, title));
	    		}
				break;
			}
		}
	}
}
