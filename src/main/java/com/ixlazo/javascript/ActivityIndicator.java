/*
 * A progress dialog with no title that cannot be cancelled; its show and hide are also exposed to
 * page JavaScript, so the page can block and release the screen while work runs.
 */
package com.ixlazo.javascript;

import android.content.Context;
import android.view.Window;
import android.webkit.JavascriptInterface;

import hr.lanlelin.n149898590.R;

public class ActivityIndicator extends android.app.Dialog {

	public static final String JS_INTERFACE_NAME = "seActivityIndicator";

	public ActivityIndicator(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(R.drawable.progress_bar_bg);
		setContentView(R.layout.progress);
		// The back key cannot dismiss it, so it stays up until hide() is called.
		setCancelable(false);
	}

	@Override
	@JavascriptInterface
	public void hide() {
		super.hide();
	}

	@Override
	@JavascriptInterface
	public void show() {
		super.show();
	}
}
