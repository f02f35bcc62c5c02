package hr.lanlelin.n149898590;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import hr.lanlelin.n149898590.service.AudioPlayerService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.URLEncoder;

/** Starts the app as the launcher does, and plays the page's side of the bridge. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected ActivityController<HomeActivity> controller;
	protected HomeActivity activity;
	protected WebView webView;
	protected AudioPlayerService audioService;

	@Before
	public void startApp() {
		Application app = RuntimeEnvironment.getApplication();
		// Robolectric creates no service on bind: hand it the one the system would start
		audioService = Robolectric.setupService(AudioPlayerService.class);
		// Hands bindService this binder, so the fragment's connection reaches the same service
		// instance the tests inspect.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayerService.class),
				audioService.onBind(null));
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup runs the lifecycle through resume, so onStart has bound the audio service.
		controller = Robolectric.buildActivity(HomeActivity.class, launch).setup();
		activity = controller.get();
		webView = (WebView) activity.findViewById(R.id.webview);
	}

	/** Navigates the web view to device://handler/method/json as the page does; returns the client's answer. */
	protected boolean device(String handlerAndMethod, String json) throws Exception {
		// The json is url-encoded as one path segment; a null json leaves only handler/method.
		String url = "device://" + handlerAndMethod + (json == null ? "" : "/" + URLEncoder.encode(json, "UTF-8"));
		// Calls the client as a page navigation would; the result says whether the url was
		// consumed.
		return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}

	protected static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs whatever the click posted before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String lastUrl() {
		// Callbacks are posted through runOnUiThread, so queued loads run before reading the last
		// url.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(webView).getLastLoadedUrl();
	}

	/** Waits for background work to load a url that starts with the prefix. */
	protected String awaitUrl(String prefix) throws InterruptedException {
		// Polls up to 500 × 10 ms = 5 s; on timeout it returns the last url anyway, so the failing
		// assert shows it.
		for (int i = 0; i < 500; i++) {
			String url = lastUrl();
			if (url != null && url.startsWith(prefix)) {
				return url;
			}
			Thread.sleep(10);
		}
		return lastUrl();
	}
}
