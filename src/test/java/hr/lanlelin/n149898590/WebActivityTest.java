/*
 * Opens WebActivity as a child browser through the load/url device call and checks its page,
 * navigation bar, progress indicator and buttons. It also checks how the child hands on URLs it
 * will not show and when it closes at once. A browser activity registered before each test answers
 * http VIEW intents. openChildBrowser builds the WebActivity from the intent the main activity
 * started, so options reach the child only through that intent.
 */
package hr.lanlelin.n149898590;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import hr.lanlelin.n149898590.web.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebActivityTest extends AppTest {

	/**
	 * The filter needs ACTION_VIEW, the DEFAULT category and the http scheme so an http view
	 * intent has an activity to resolve to.
	 */
	@Before
	public void installBrowser() {
		ComponentName browser = new ComponentName("org.browser", "org.browser.BrowserActivity");
		ShadowPackageManager pm = shadowOf(activity.getPackageManager());
		pm.addActivityIfNotPresent(browser);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		pm.addIntentFilterForActivity(browser, filter);
	}

	private WebActivity openChildBrowser(String url, String options) throws Exception {
		// The options text is pasted after childBrowser:true, so it must begin with a comma or be
		// empty; ",\"showNavigation\":true" yields {"childBrowser":true,"showNavigation":true}.
		device("load/url", "{\"url\":\"" + url + "\",\"options\":{\"childBrowser\":true" + options + "}}");
		return Robolectric.buildActivity(WebActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
	}

	@Test
	public void childBrowserShowsPageWithNavigationBarAndProgress() throws Exception {
		File png = new File(activity.getCacheDir(), "back.png");
		// The back button image is given as a file URI to a 4×4 PNG in the cache dir.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
		WebActivity child = openChildBrowser("http://a.example/", ",\"showNavigation\":true,\"backButton\":\""
				+ Uri.fromFile(png) + "\"");
		WebView page = (WebView) child.findViewById(R.id.web_view);
		assertEquals("http://a.example/", shadowOf(page).getLastLoadedUrl());
		assertEquals(View.VISIBLE, child.findViewById(R.id.nav_bar).getVisibility());

		View progress = child.findViewById(R.id.progress_bar);
		WebViewClient client = shadowOf(page).getWebViewClient();
		client.onPageStarted(page, "http://a.example/", null);
		assertEquals(View.VISIBLE, progress.getVisibility());
		client.onPageFinished(page, "http://a.example/");
		// After loading, the progress bar is hidden but still takes its space, being INVISIBLE
		// rather than GONE.
		assertEquals(View.INVISIBLE, progress.getVisibility());

		// goBack is counted only when the page reports it can go back; the null view stands in for
		// the clicked button.
		shadowOf(page).setCanGoBack(true);
		child.navigateBack(null);
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		child.reload(null);
		assertEquals(1, shadowOf(page).getReloadInvocations());
		child.openInBrowser(null);
		// Opening in the browser starts a VIEW intent carrying the page's current URL.
		assertEquals("http://a.example/", shadowOf(child).getNextStartedActivity().getDataString());

		ImageView back = (ImageView) child.findViewById(R.id.back_btn);
		// The button image arrives later; this waits at most 500 × 10 ms for a drawable.
		for (int i = 0; i < 500 && back.getDrawable() == null; i++) {
			Thread.sleep(10);
			lastUrl();
		}
		assertNotNull(back.getDrawable());
		back.performClick();
		// Clicking back closes the child browser.
		assertTrue(child.isFinishing());
	}

	@Test
	public void childBrowserHandsExternalUrlsOnAndClosesWithoutUrl() throws Exception {
		// A mailto: URL is handed to another activity instead of being shown, and the child
		// closes.
		WebActivity child = openChildBrowser("mailto:a@example.com", "");
		assertEquals("mailto:a@example.com", shadowOf(child).getNextStartedActivity().getDataString());
		assertTrue(child.isFinishing());

		// An empty URL, and an intent with no extras at all, both make the child close at once.
		assertTrue(openChildBrowser("", "").isFinishing());
		assertTrue(Robolectric.buildActivity(WebActivity.class, new Intent(activity, WebActivity.class)).setup().get()
				.isFinishing());
	}
}
