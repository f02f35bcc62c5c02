/*
 * Drives the page's ad interface through show, hide, show again, reload and a change of unit, and
 * checks the ads container after each step. Each call posts its fragment work to the main looper,
 * so the test idles the looper before it looks. Emptying the banner before showing again or
 * reloading shows whether a new ad view is loaded.
 */
package hr.lanlelin.n149898590;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlazo.fragment.ads.FlurryAdsFragment;
import com.ixlazo.javascript.Advertisement;

import org.junit.Test;

public class AdvertisementTest extends AppTest {

	@Test
	public void adShowsHidesAndShowsAgainInAdsContainer() {
		// seAdvertisement is the name under which the page reaches the interface.
		Advertisement ads = (Advertisement) shadowOf(webView).getJavascriptInterface("seAdvertisement");
		ads.show("flurry", "unit");
		shadowOf(Looper.getMainLooper()).idle();
		FlurryAdsFragment fragment = (FlurryAdsFragment) activity.getSupportFragmentManager().findFragmentByTag("flurry");
		ViewGroup container = (ViewGroup) activity.findViewById(R.id.ads_container);
		assertSame(fragment.getView(), container.getChildAt(0));
		// support-v4 wraps the fragment's own view, the banner
		ViewGroup banner = (ViewGroup) ((ViewGroup) fragment.getView()).getChildAt(0);
		// The banner's first child shows the unit id, so the fragment received its arguments.
		assertEquals("Ad: unit", ((TextView) banner.getChildAt(0)).getText().toString());

		ads.hide("flurry");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(fragment.isHidden());

		// After the banner is emptied, showing again must load one ad view into it and keep a
		// single fragment view in the container.
		banner.removeAllViews();
		ads.show("flurry", "unit");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(fragment.isHidden());
		assertEquals(1, container.getChildCount());
		assertEquals(1, banner.getChildCount());

		banner.removeAllViews();
		ads.reload("flurry");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, banner.getChildCount());

		// A new unit for the same provider replaces the fragment under the same tag instead of
		// adding a second view.
		ads.show("flurry", "unit2");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, container.getChildCount());
		assertEquals("unit2", ((FlurryAdsFragment) activity.getSupportFragmentManager().findFragmentByTag("flurry")).getUnitId());

		// The factory returns no fragment for an unknown provider, and the existing ad stays in
		// place.
		ads.show("unknown", "unit");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("unknown"));
		assertEquals(1, container.getChildCount());
	}
}
