package hr.lanlelin.n149898590;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.view.inputmethod.InputMethodManager;

import com.android.vending.billing.Store;
import com.flurry.android.FlurryAgent;
import com.ixlazo.fragment.DownloadFragment;
import com.ixlazo.javascript.ActivityIndicator;
import com.ixlazo.javascript.AndroidDevice;
import com.ixlazo.javascript.Dialog;
import com.ixlazo.javascript.JavascriptAudioPlayer;

import hr.lanlelin.n149898590.web.WebActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class HomeActivityTest extends AppTest {

	/**
	 * The six names the page uses; each must be registered on the web view at start.
	 */
	private static final String[] INTERFACES = { "seDevice", "seDialog", "seMedia", "seAdvertisement",
			"seActivityIndicator", "seAudioPlayer" };

	@Test
	public void startShowsSplashOverStartPageWithInterfacesAndFragments() {
		assertSame(activity, HomeActivity.mApp);
		// The start url is the only load so far, so it is also the last one.
		assertEquals(activity.getString(R.string.start_url), lastUrl());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.splash).getVisibility());
		for (String name : INTERFACES) {
			assertNotNull(name, shadowOf(webView).getJavascriptInterface(name));
		}
		// The audio interface and the fragment under its tag must be the same object, so calls
		// from the page reach the fragment the manager keeps.
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(DownloadFragment.TAG));
		assertSame(shadowOf(webView).getJavascriptInterface(JavascriptAudioPlayer.JS_INTERFACE_NAME),
				activity.getSupportFragmentManager().findFragmentByTag(JavascriptAudioPlayer.TAG));
		System.out.println("HomeActivity loaded " + lastUrl() + " with interfaces " + Arrays.toString(INTERFACES));
	}

	@Test
	public void uiSetsTitleShowsToastAndHidesSplashAndKeyboard() throws Exception {
		// device returns the client's answer; true means the url was handled instead of being
		// navigated to.
		assertTrue(device("ui/setTitle", "{\"text\":\"News\"}"));
		assertEquals("News", activity.getTitle().toString());

		device("ui/showToast", "{\"text\":\"Saved\"}");
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		// A toast without text is not shown, so the count stays at one.
		device("ui/showToast", "{}");
		assertEquals(1, ShadowToast.shownToastCount());

		device("ui/hideSplashScreen", null);
		assertEquals(View.GONE, activity.findViewById(R.id.splash).getVisibility());

		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is shown first so that hiding it can be observed.
		imm.showSoftInput(webView, 0);
		device("ui/hideKeyboard", null);
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	@Test
	public void shareOpensChooserWithTextAndUrl() throws Exception {
		device("ui/showShareMenu", "{\"title\":\"Share\",\"sharedUrl\":\"http://a.example/1\",\"text\":\"Look\"}");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is the text, a space, then the url.
		assertEquals("Look http://a.example/1", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void appiraterAsksOnceStartsAndDaysAreReached() throws Exception {
		String params = "{\"appirater_starts_before_prompt\":2,\"days_before_prompt\":0}";
		// The first start counts 1 of the 2 required starts, so no prompt appears.
		device("ui/checkAppirater", params);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The second start reaches 2, and with zero days required the time check passes, so the
		// prompt shows.
		device("ui/checkAppirater", params);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());

		// Later counts afresh
		click(dialog, DialogInterface.BUTTON_NEUTRAL);
		// Reset forgets the last dialog, so the next null check sees only dialogs shown after it.
		ShadowAlertDialog.reset();
		device("ui/checkAppirater", params);
		// The clear made this the first start again, so the prompt waits for the next call.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		device("ui/checkAppirater", params);
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// Rate opens the store page for the app's own package name.
		assertEquals("market://details?id=hr.lanlelin.n149898590",
				shadowOf(activity).getNextStartedActivity().getDataString());

		// once rated, never again
		ShadowAlertDialog.reset();
		device("ui/checkAppirater", params);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void appiraterWaitsForTheDays() throws Exception {
		// One start is enough, but a full day must pass. Both calls happen right after the stored
		// first start, so no prompt appears.
		String params = "{\"appirater_starts_before_prompt\":1,\"days_before_prompt\":1}";
		device("ui/checkAppirater", params);
		device("ui/checkAppirater", params);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void socialSignInsCallBackWithToken() throws Exception {
		device("ui/showFacebookDialog", "{\"appId\":\"fb1\",\"callback\":\"onFb\"}");
		// The token must begin with the app id and a dash.
		assertTrue(lastUrl(), lastUrl().matches("javascript:onFb\\(\"fb1-.+\"\\)"));
		device("ui/showJanRainDialog", "{\"appId\":\"jr1\",\"callback\":\"onJr\",\"providers\":\"Google\"}");
		assertTrue(lastUrl(), lastUrl().matches("javascript:onJr\\(\"jr1-.+\"\\)"));
		// Without an appId, no callback is loaded.
		device("ui/showFacebookDialog", "{\"callback\":\"onFb2\"}");
		assertFalse(lastUrl().contains("onFb2"));
	}

	@Test
	public void twitterSignInCallsBackWithTokenAndVerifier() throws Exception {
		String params = "{\"networkHost\":\"https://tw.example/auth\",\"callback\":\"tw\"}";
		device("ui/showTwitterDialog", params);
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's web view is the only child of its content frame.
		WebView page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://tw.example/auth", shadowOf(page).getLastLoadedUrl());
		WebViewClient client = shadowOf(page).getWebViewClient();
		// A page without both oauth parameters is left to the dialog's web view.
		assertFalse(client.shouldOverrideUrlLoading(page, "https://tw.example/login"));
		assertTrue(client.shouldOverrideUrlLoading(page, "https://tw.example/cb?oauth_token=T&oauth_verifier=V"));
		// Token and verifier reach the page callback in that order, and a success closes the
		// dialog.
		assertEquals("javascript:tw(\"T\",\"V\")", lastUrl());
		assertFalse(dialog.isShowing());

		device("ui/showTwitterDialog", params.replace("tw\"}", "tw2\"}"));
		// Cancelling calls onCancel. The last-url check below shows that neither tw2 nor tw3
		// loaded a callback.
		ShadowDialog.getLatestDialog().cancel();
		device("ui/showTwitterDialog", params.replace("tw\"}", "tw3\"}"));
		dialog = ShadowDialog.getLatestDialog();
		page = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		// A load error closes the dialog without calling tw3.
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "no host", "https://tw.example/auth");
		assertFalse(dialog.isShowing());
		assertEquals("javascript:tw(\"T\",\"V\")", lastUrl());
	}

	@Test
	public void purchaseAnswersOwnedOnlyWhenTheStoreSaysSo() throws Exception {
		// Store reports not owned until the test marks the product, and ownership reaches the page
		// as a string.
		device("purchase/buy", "{\"productId\":\"p1\",\"complete\":\"cb\"}");
		assertEquals("javascript:cb(\"p1\",\"false\")", lastUrl());
		// restore is not a handled method, so nothing new loads and the earlier callback is still
		// the last url.
		device("purchase/restore", "{\"productId\":\"p1\",\"complete\":\"other\"}");
		assertEquals("javascript:cb(\"p1\",\"false\")", lastUrl());
		Store.markOwnedForTest("p1");
		device("purchase/buy", "{\"productId\":\"p1\",\"complete\":\"cb\"}");
		assertEquals("javascript:cb(\"p1\",\"true\")", lastUrl());
	}

	@Test
	public void positionAnswersFixOrFalse() throws Exception {
		// With no last known fix from either provider, the callback gets the string false.
		device("geo/getPosition", "{\"complete\":\"pos\"}");
		assertEquals("javascript:pos(\"false\")", lastUrl());

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(45.5);
		fix.setLongitude(15.25);
		// A GPS fix is used, and the callback gets latitude and longitude as numbers.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		device("geo/getPosition", "{\"complete\":\"pos\"}");
		assertEquals("javascript:pos(45.5,15.25)", lastUrl());
	}

	@Test
	public void loadUrlOpensBrowserOrChildBrowser() throws Exception {
		// Without options, the url opens outside the app through ACTION_VIEW.
		device("load/url", "{\"url\":\"http://a.example/\"}");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://a.example/", view.getDataString());

		device("load/url", "{\"url\":\"http://a.example/\",\"options\":{\"childBrowser\":true,"
				+ "\"showNavigation\":true,\"navigationBarBackground\":\"http://a.example/bg.png\"}}");
		// childBrowser starts the app's own WebActivity, with the url and navigation options as
		// extras.
		Intent child = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), child.getComponent().getClassName());
		assertEquals("http://a.example/", child.getStringExtra("url"));
		assertTrue(child.getBooleanExtra("showNavigation", false));
		assertEquals("http://a.example/bg.png", child.getStringExtra("navigationBarBackground"));

		// checkActivities makes startActivity throw when nothing handles the intent; the url is
		// still reported as handled.
		shadowOf(activity.getApplication()).checkActivities(true);
		assertTrue(device("load/url", "{\"url\":\"nosuch:x\"}"));
	}

	@Test
	public void mediaAndCalendarStartTheirIntents() throws Exception {
		device("load/video", "{\"url\":\"ytv://abc\"}");
		assertEquals("http://m.youtube.com/#/watch?v=abc", shadowOf(activity).getNextStartedActivity().getDataString());
		device("load/video", "{\"url\":\"http://vimeo.com/1\"}");
		// Vimeo urls open with no MIME type.
		assertNull(shadowOf(activity).getNextStartedActivity().getType());
		device("load/video", "{\"url\":\"http://a.example/v.mp4\"}");
		assertEquals("video/*", shadowOf(activity).getNextStartedActivity().getType());
		device("load/audio", "{\"url\":\"http://a.example/a.mp3\"}");
		assertEquals("audio/*", shadowOf(activity).getNextStartedActivity().getType());

		// The calendar insert takes its title and start time from the JSON.
		device("load/addToCalendar", "{\"name\":\"Concert\",\"startTimeMs\":1000}");
		Intent insert = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals("Concert", insert.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals(1000, insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

		shadowOf(activity.getApplication()).checkActivities(true);
		// Without a start time and with no calendar app to resolve the intent, the url is still
		// handled.
		assertTrue(device("load/addToCalendar", "{\"name\":\"Concert\"}"));
	}

	@Test
	public void systemAnswersLocaleAndReportsUserAndPages() throws Exception {
		device("system/getSysInfo", "{\"complete\":\"info\"}");
		// The test runs in the en_US locale, so the locale and measurement system are known
		// values.
		assertTrue(lastUrl(), lastUrl().startsWith("javascript:info({\"locale\":\"en_US\",\"measurementSystem\":\"U.S.\""));
		assertTrue(lastUrl().contains("\"dateFormat\":"));

		device("system/setAlias", "{\"userId\":\"u7\"}");
		// setAlias passes the user id to Flurry, and pageChange counts exactly one page view.
		assertEquals("u7", FlurryAgent.getUserId());
		int pages = FlurryAgent.getPageViews();
		device("system/pageChange", null);
		assertEquals(pages + 1, FlurryAgent.getPageViews());
	}

	@Test
	public void otherUrlsAreLeftToTheWebView() throws Exception {
		// Unknown handlers and a url without a method are not handled, and non-device urls are
		// never intercepted.
		assertFalse(device("nothing/here", null));
		assertFalse(device("nothing", null));
		assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://a.example/"));
	}

	@Test
	public void interfacesGiveDeviceIdDialogAndIndicator() {
		AndroidDevice device = (AndroidDevice) shadowOf(webView).getJavascriptInterface("seDevice");
		String id = device.getDeviceId();
		assertFalse(id.isEmpty());
		// A second AndroidDevice returns the same id.
		assertEquals(id, new AndroidDevice(activity).getDeviceId());

		Dialog dialog = (Dialog) shadowOf(webView).getJavascriptInterface("seDialog");
		// With two buttons, the first callback goes with the negative button and the second with
		// the positive; clicking one loads its callback.
		dialog.show("Sure?", "<b>Delete</b>", new String[] { "no", "yes" }, new String[] { "No", "Yes" });
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("javascript:yes()", lastUrl());
		dialog.show("", "", new String[] { "no", "yes" }, new String[] { "No", "Yes" });
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("javascript:no()", lastUrl());
		ShadowAlertDialog.reset();
		// Three buttons show no dialog at all.
		dialog.show("", "", new String[] { "a", "b", "c" }, new String[] { "A", "B", "C" });
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		ActivityIndicator indicator = (ActivityIndicator) shadowOf(webView).getJavascriptInterface("seActivityIndicator");
		indicator.show();
		assertTrue(indicator.isShowing());
		indicator.hide();
		assertFalse(indicator.isShowing());
	}
}
