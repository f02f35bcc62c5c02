/*
 * Shows an alert dialog from a title, an HTML message and one or two button labels passed in by
 * JavaScript. Pressing a button loads the callback URL for the callback name at the same index,
 * which hands control back to the page through the activity.
 */
package com.ixlazo.javascript;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.ixlazo.DeviceUrl;

import hr.lanlelin.n149898590.HomeActivity;

/**
 * Dialog view implementation.
 * 
 */
public class Dialog {

	public static final String JS_INTERFACE_NAME = "seDialog";
	
	private final HomeActivity activity;
	
	public Dialog(HomeActivity activity) {
		this.activity = activity;
	}

	/**
	 * 
	 * @param title
	 * @param message
	 * @param callbacks
	 * @param buttonLabels
	 */
	@JavascriptInterface
	public void show(String title, String message, final String[] callbacks, String[] buttonLabels) {
		int numOfButtons = buttonLabels.length;
		// Callers must pass one or two labels, and the callbacks array needs as many entries; with
		// more than two labels an error is logged and no dialog is shown.
		if (numOfButtons > 2) {
			Log.e(JS_INTERFACE_NAME, "Unsupported number of buttons");
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			
			if (!TextUtils.isEmpty(title)) {
				builder.setTitle(title);
			}
			
			if (!TextUtils.isEmpty(message)) {
				builder.setMessage(Html.fromHtml(message));
			}
			
			// The last label becomes the positive button: for labels Cancel and OK, index 1 gives
			// OK with callbacks[1]; with a single label, index 0 is the only button.
			final int positiveBtnIndex = numOfButtons - 1;
			builder.setPositiveButton(buttonLabels[positiveBtnIndex], new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					activity.loadUrl(DeviceUrl.callbackUrl(callbacks[positiveBtnIndex]));
				}
			});
			
			if (numOfButtons > 1) {
				builder.setNegativeButton(buttonLabels[0], new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						activity.loadUrl(DeviceUrl.callbackUrl(callbacks[0]));
					}
				});
			}
			
			AlertDialog aDialog = builder.show();
			// The message view is looked up after show(), once the dialog's views exist, so that
			// links in the HTML message can be tapped.
			TextView tv = (TextView) aDialog.findViewById(android.R.id.message);
			if (tv != null) {
				tv.setMovementMethod(LinkMovementMethod.getInstance());
			}
		}
	}
	
}
