// Stand-in for the store's in-app billing, which is not rebuilt here: nothing is ever paid, so a purchase
// leaves the product unowned. Only a test may mark a product owned.
package com.android.vending.billing;

import java.util.HashSet;
import java.util.Set;

public final class Store {

	private static final Set<String> owned = new HashSet<String>();

	/** @return whether the product is owned after the purchase */
	public static synchronized boolean purchase(String productId) {
		return owned.contains(productId);
	}

	public static synchronized void markOwnedForTest(String productId) {
		owned.add(productId);
	}
}
