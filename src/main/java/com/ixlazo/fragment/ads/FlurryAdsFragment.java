package com.ixlazo.fragment.ads;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdSize;
import com.flurry.android.FlurryAdType;
import com.flurry.android.FlurryAds;

/**
 * Shows a Flurry banner inside its own FrameLayout. The fragment is the SDK's ad listener and
 * keeps the inherited loaded flag in step with the fetch and render callbacks.
 */
public class FlurryAdsFragment extends AdvertisementFragment implements FlurryAdListener {
	
	public static final String TAG = FlurryAdsFragment.class.getName();

	private FrameLayout mBanner;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener is set through the static FlurryAds API, not on a view.
		FlurryAds.setAdListener(this);
		FlurryAds.enableTestAds(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mBanner stays null until this runs, so load() and spaceDidReceiveAd() need the view to
		// have been created first.
		mBanner = new FrameLayout(getActivity());
		return mBanner;
	}

	@Override
	public void load() {
		// fetchAd works on the banner view, so it is posted to the UI thread. load() is also
		// reached from JavaScript bridge calls, which do not run on that thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FlurryAds.fetchAd(getActivity(), getUnitId(), mBanner, FlurryAdSize.BANNER_BOTTOM);
			}
		});
	}

	/**
	 * Called when the ad is clicked.
	 */
	@Override
	public void onAdClicked(String adSpace) {
	}
	
	/**
	 * Called when the ad is closed.
	 */
	@Override
	public void onAdClosed(String adSpace) {
	}

	/**
	 * Called if the ad is about to be shown and you wish to control if it should be shown or not.
	 * 
	 * return True to allow the ad, false to suppress it
	 */
	@Override
	public boolean shouldDisplayAd(String adUrl, FlurryAdType type) {
		return false;
	}
	
	/**
	 * Called when the ad is about to launch an overlay.
	 */
	@Override
	public void onAdOpened(String adSpace) {
	}

	/**
	 * Called when user leaves the application.
	 */
	@Override
	public void onApplicationExit(String adSpace) {
	}

	/**
	 * Called when the ad has finished loading and is ready to be displayed.
	 */
	@Override
	public void spaceDidReceiveAd(String adSpace) {
		Log.d(TAG, "Ad received: " + adSpace);
		// The received ad is shown in the same container that was passed to fetchAd.
		FlurryAds.displayAd(getActivity(), adSpace, mBanner);
		loaded = true;
	}
	
	/**
	 * Called when the ad space failed to receive an ad.
	 */
	@Override
	public void spaceDidFailToReceiveAd(String adSpace) {
		Log.w(TAG, "Ad failed to load: " + adSpace);
		// A failed fetch and a failed render both clear loaded.
		loaded = false;
	}
	
	/**
	 * Called when the ad has failed to render.
	 */
	@Override
	public void onRenderFailed(String adSpace) {
		Log.w(TAG, "Ad render failed: " + adSpace);
		loaded = false;
	}

	/**
	 * Called when a full screen ad has finished playing the video.
	 */
	@Override
	public void onVideoCompleted(String adSpace) {
	}

}
