// Stand-in for Flurry's analytics SDK, which is not served: keeps the page views and the user id here.
package com.flurry.android;

public final class FlurryAgent {

	private static int pageViews;
	private static String userId;

	public static synchronized void onPageView() {
		pageViews++;
	}

	public static synchronized int getPageViews() {
		return pageViews;
	}

	public static synchronized void setUserId(String id) {
		userId = id;
	}

	public static synchronized String getUserId() {
		return userId;
	}
}
