// Stand-in for Flurry's ad SDK, which is not served: every fetch is received, and an ad is a plain placeholder.
package com.flurry.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public final class FlurryAds {

	private static FlurryAdListener listener;

	public static void setAdListener(FlurryAdListener adListener) {
		listener = adListener;
	}

	/**
	 * Does nothing here, unlike Flurry, which then serves test ads.
	 */
	public static void enableTestAds(boolean enabled) {
	}

	public static void fetchAd(Context context, String adSpace, ViewGroup viewGroup, FlurryAdSize size) {
		listener.spaceDidReceiveAd(adSpace);
	}

	public static void displayAd(Context context, String adSpace, ViewGroup viewGroup) {
		TextView placeholder = new TextView(context);
		placeholder.setText("Ad: " + adSpace);
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setBackgroundColor(Color.rgb(255, 200, 0));
		placeholder.setTextColor(Color.BLACK);
		placeholder.setMinHeight(100);
		viewGroup.removeAllViews();
		viewGroup.addView(placeholder);
	}
}
