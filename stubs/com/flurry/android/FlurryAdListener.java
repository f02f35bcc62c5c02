// Stand-in for Flurry's ad SDK, which is not served: the listener that FlurryAds calls.
package com.flurry.android;

public interface FlurryAdListener {

	void onAdClicked(String adSpace);

	void onAdClosed(String adSpace);

	boolean shouldDisplayAd(String adUrl, FlurryAdType type);

	void onAdOpened(String adSpace);

	void onApplicationExit(String adSpace);

	void spaceDidReceiveAd(String adSpace);

	void spaceDidFailToReceiveAd(String adSpace);

	void onRenderFailed(String adSpace);

	void onVideoCompleted(String adSpace);
}
