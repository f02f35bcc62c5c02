package com.ixlazo.javascript;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.ixlazo.fragment.ads.AdvertisementFragment;

import hr.lanlelin.n149898590.R;

/**
 * This class is used to trigger showing and hiding advertisement content. Seperate ad content is shown depending on 
 * given ad provider name and id.
 */
public class Advertisement {

	public static final String JS_INTERFACE_NAME = "seAdvertisement";
	
	private final FragmentActivity activity;
	
	private final FragmentManager fragmentManager;
	
	public Advertisement(FragmentActivity activity) {
		this.activity = activity;
		this.fragmentManager = activity.getSupportFragmentManager();
	}
		
	/**
	 * Shows ad content provided by the defined ad provider.
	 * @param provider
	 * @param unitId
	 */
	@JavascriptInterface
	public void show(String provider, String unitId) {
		Log.d(JS_INTERFACE_NAME, "show(provider=" + provider + ", unitId=" + unitId + ")");
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// Fragments are tagged by provider name, so ads_container holds at most one ad fragment
		// per provider.
		AdvertisementFragment adFragment = (AdvertisementFragment) fragmentManager.findFragmentByTag(provider);
		if (null != adFragment) {
			String currentUnitId = adFragment.getUnitId();
			// Same provider and same unit: the fragment is kept, its ad is reloaded, and it is
			// unhidden if needed.
			if (unitId.equals(currentUnitId)) {
				adFragment.load();
				if (adFragment.isHidden()) {
					ft.show(adFragment);
					ft.commit();
				}
				// The transaction is committed only when a show is needed. Otherwise it is dropped
				// unused.
				return;
			} 
			// The unit id changed, so the old fragment is removed in the same transaction that
			// adds its replacement.
			ft.remove(adFragment);
		}
		adFragment = AdvertisementFragment.Factory.create(activity, provider, unitId);
		// The factory may return null. In that case the removal queued above is not committed
		// either.
		if (null != adFragment) {
			ft.add(R.id.ads_container, adFragment, provider);
			ft.commit();
		}
	}
	
	/**
	 * Ad fragment with defined ad provider and initial configuration is hidden.
	 * @param provider
	 */
	@JavascriptInterface
	public void hide(String provider) {
		Log.d(JS_INTERFACE_NAME, "hide(provider=" + provider + ")");
		FragmentTransaction ft = fragmentManager.beginTransaction();
		AdvertisementFragment adFragment = (AdvertisementFragment) fragmentManager.findFragmentByTag(provider);
		// Only a visible fragment is hidden. A missing or already hidden fragment leaves nothing
		// to commit.
		if (null != adFragment && adFragment.isVisible()) {
			ft.hide(adFragment);
			ft.commit();
		}
	}
	
	/**
	 * This method reloads ad contend in fragment with defined provider
	 * @param provider
	 */
	@JavascriptInterface
	public void reload(String provider) {
		Log.d(JS_INTERFACE_NAME, "reload(provider=" + provider + ")");
		AdvertisementFragment adFragment = (AdvertisementFragment) fragmentManager.findFragmentByTag(provider);
		if (null != adFragment) {
			adFragment.load();
		}
	}
	
}
