package com.ixlazo.fragment.ads;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * An ad of one provider's unit; it loads once its view exists.
 */
public abstract class AdvertisementFragment extends Fragment {

	private static final String ARG_UNIT_ID = "unitId";

	protected boolean loaded;

	public String getUnitId() {
		// Throws when the fragment was not made by Factory, because getArguments() is then null.
		return getArguments().getString(ARG_UNIT_ID);
	}

	public abstract void load();

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Loads every time a view is created, including after recreation; subclasses use loaded to
		// track it.
		load();
	}

	public static class Factory {

		/** @return the fragment for the provider's unit, null for a provider it doesn't know */
		public static AdvertisementFragment create(FragmentActivity activity, String provider, String unitId) {
			AdvertisementFragment fragment;
			if ("flurry".equals(provider)) {
				fragment = new FlurryAdsFragment();
			} else {
				// An unknown provider gets no fragment, so callers must handle null.
				return null;
			}
			Bundle args = new Bundle();
			args.putString(ARG_UNIT_ID, unitId);
			fragment.setArguments(args);
			return fragment;
		}
	}
}
