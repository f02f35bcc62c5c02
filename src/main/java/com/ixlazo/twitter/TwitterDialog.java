/*
 * Shows a sign-in page in a web view inside a title-less dialog and checks each navigation for a
 * redirect that carries both oauth_token and oauth_verifier. When such a redirect arrives, both
 * values go to the listener's onComplete in a Bundle and the dialog closes. A page load error
 * calls onError and closes the dialog, and cancelling the dialog calls onCancel.
 */
package com.ixlazo.twitter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the Twitter sign-in page of a network host and hands on the oauth_token and oauth_verifier
 * that the page redirects to.
 */
public class TwitterDialog extends Dialog {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onError();

		void onCancel();
	}

	private final String url;

	private final DialogListener listener;

	private TwitterDialog(Context context, String url, DialogListener listener) {
		super(context);
		this.url = url;
		this.listener = listener;
	}

	/**
	 * The network host is loaded as given, as the dialog's first url.
	 */
	public static TwitterDialog createForNetworkHost(String networkHost, Context context, DialogListener listener) {
		return new TwitterDialog(context, networkHost, listener);
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before content is set, which is why this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onCancel();
			}
		});

		WebView webView = new WebView(getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri uri = Uri.parse(url);
				String token = uri.getQueryParameter("oauth_token");
				String verifier = uri.getQueryParameter("oauth_verifier");
				// A navigation without both parameters, such as the login page itself, loads
				// normally inside the dialog's web view.
				if (token == null || verifier == null) {
					return false;
				}
				Bundle values = new Bundle();
				values.putString("oauth_token", token);
				values.putString("oauth_verifier", verifier);
				listener.onComplete(values);
				// Returning true keeps the web view from loading the callback address itself.
				dismiss();
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				listener.onError();
				dismiss();
			}
		});
		setContentView(webView);
		webView.loadUrl(url);
	}
}
