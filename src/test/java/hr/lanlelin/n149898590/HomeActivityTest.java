package hr.lanlelin.n149898590;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.ixlazo.fragment.DownloadFragment;
import com.ixlazo.javascript.JavascriptAudioPlayer;

import org.junit.Test;

import java.util.Arrays;

public class HomeActivityTest extends AppTest {

	private static final String[] INTERFACES = { "seDevice", "seDialog", "seMedia", "seAdvertisement",
			"seActivityIndicator", "seAudioPlayer" };

	@Test
	public void startShowsSplashOverStartPageWithInterfacesAndFragments() {
		assertSame(activity, HomeActivity.mApp);
		assertEquals(activity.getString(R.string.start_url), lastUrl());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.splash).getVisibility());
		for (String name : INTERFACES) {
			assertNotNull(name, shadowOf(webView).getJavascriptInterface(name));
		}
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(DownloadFragment.TAG));
		assertSame(shadowOf(webView).getJavascriptInterface(JavascriptAudioPlayer.JS_INTERFACE_NAME),
				activity.getSupportFragmentManager().findFragmentByTag(JavascriptAudioPlayer.TAG));
		System.out.println("HomeActivity loaded " + lastUrl() + " with interfaces " + Arrays.toString(INTERFACES));
	}
}
