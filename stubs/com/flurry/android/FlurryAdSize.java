// Stand-in for Flurry's ad SDK, which is not served.
package com.flurry.android;

public enum FlurryAdSize {
	BANNER_BOTTOM
}
