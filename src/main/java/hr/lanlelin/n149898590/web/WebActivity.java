package hr.lanlelin.n149898590.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;

import hr.lanlelin.n149898590.R;

import java.util.List;

/**
 * Activity for displaying a web page.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends Activity {

    private static final String INTENT_EXTRAS = "intent_extras";
    private static final String TAG           = WebActivity.class.getName();

    private WebView webView;

    /** Checks if the url is managed by this application or externally  */
    private boolean isExternalUrl(String url) {
        PackageManager pm = getPackageManager();
        // The result depends only on which handlers are registered for the URL, compared with
        // those for a plain http address. A URL that resolves to exactly the same set of
        // activities or services as an ordinary web link counts as internal.
        Intent knownUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.known-site.example"));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        List<ResolveInfo> knownUrlResolution = pm.queryIntentActivities(knownUrlIntent,
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
        List<ResolveInfo> urlResolution = pm.queryIntentActivities(intent,
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES);
        // A different number of handlers already means the sets differ, so the URL is treated as
        // external without comparing names.
        if (urlResolution.size() != knownUrlResolution.size()) {
            return true;
        }
        for (ResolveInfo urlResolveInfo : urlResolution) {
            boolean containedInKnownResolution = false;
            for (ResolveInfo knownResolveInfo : knownUrlResolution) {
                // Two entries match only when both carry activity info, or both carry service
                // info, and the component class names are equal. Package names are not compared.
                if (knownResolveInfo.activityInfo != null && urlResolveInfo.activityInfo != null
                        && knownResolveInfo.activityInfo.name.equals(urlResolveInfo.activityInfo.name)) {
                    containedInKnownResolution = true;
                    break;
                }
                if (knownResolveInfo.serviceInfo != null && urlResolveInfo.serviceInfo != null
                        && knownResolveInfo.serviceInfo.name.equals(urlResolveInfo.serviceInfo.name)) {
                    containedInKnownResolution = true;
                    break;
                }
            }
            if (!containedInKnownResolution) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_activity);

        // After recreation the extras come from the saved state, because onSaveInstanceState
        // stores the launching intent's extras under INTENT_EXTRAS. A launch with no extras at all
        // makes extras null here, and is taken as a launch without a url.
        Bundle extras = (savedInstanceState == null) ? getIntent().getExtras() : savedInstanceState
                .getBundle(INTENT_EXTRAS);
        final String url = extras == null ? null : extras.getString("url");
        // No arguments ? No fun for you ;)
        if (TextUtils.isEmpty(url)) {
            // Without a url there is nothing to show, so the activity closes without setting up
            // the web view.
            finish();
        } else {
            /** Display navigation bar */
            boolean showNavigationBar = extras.getBoolean("showNavigation", false);
            if (showNavigationBar)
                findViewById(R.id.nav_bar).setVisibility(View.VISIBLE);

            ImageLoader imageLoader = ImageLoader.getInstance();
            
            /** Custom navigation bar background */
            String navigationBarBackgroundUrl = extras.getString("navigationBarBackground");
            if (!TextUtils.isEmpty(navigationBarBackgroundUrl)) {
                ImageView headerBg = (ImageView) findViewById(R.id.header_bg);
                imageLoader.displayImage(navigationBarBackgroundUrl, headerBg);
            }

            /** Back button on extreme left side of navigation bar */
            String backButton = extras.getString("backButton");
            if (!TextUtils.isEmpty(backButton)) {

                ImageView backBtn = (ImageView) findViewById(R.id.back_btn);
                // Raised above its siblings so that it stays visible and clickable over the
                // navigation bar background.
                backBtn.bringToFront();

                backBtn.setOnClickListener(new View.OnClickListener() {

                    /**
                     * Go back to previous screen, much like the button on the phone
                     */
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                imageLoader.displayImage(backButton, backBtn);
            }

            /** The web view that shows the page */
            webView = (WebView) findViewById(R.id.web_view);
            // The client must be set before any load so that the progress bar follows the first
            // page.
            webView.setWebViewClient(new ProgressAwareClient());

            webView.setVerticalScrollBarEnabled(true);
            webView.setHorizontalScrollBarEnabled(true);

            WebSettings settings = webView.getSettings();

            settings.setJavaScriptEnabled(true);
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setDomStorageEnabled(true);
            settings.setBuiltInZoomControls(true);

            /**
             * For Android 3.0 and above, we can (and should) disable the on screen zoom controls
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                settings.setDisplayZoomControls(false);
            }

            /** Open the URL in a native browser if needed */
            if (this.isExternalUrl(url)) { // if not managed by this application open in a native browser
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, e.getMessage(), e);
                } finally {
                    // The activity always closes in this branch, even when no app can handle the
                    // URL. In that case the user is left with no page and only a log entry.
                    finish();
                }
            } else { // managed by this application
                webView.loadUrl(url);
            }
        }
    }

    /** Goes back in the web view history, if possible */
    public void navigateBack(View v) {
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    /** Goes forward in the web view history, if possible */
    public void navigateForward(View v) {
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    /** Open the URL in a native browser */
    public void openInBrowser(View v) {
        // Uses the page currently shown, which may differ from the starting url after navigation.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl()));
        startActivity(intent);
    }

    /** Reloads the current page */
    public void reload(View v) {
        webView.reload();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The original extras are kept rather than the current page, so recreation reloads the
        // starting url.
        outState.putBundle(INTENT_EXTRAS, this.getIntent().getExtras());
    }

    /** Shows the progress bar while a page is loading. */
    private class ProgressAwareClient extends HtmlWebViewClient {

        private final ProgressBar progress;

        public ProgressAwareClient() {
            super();
            // Runs after setContentView in onCreate, so the progress bar view already exists when
            // this client is built.
            progress = (ProgressBar) findViewById(R.id.progress_bar);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // INVISIBLE rather than GONE keeps the bar's space in the layout, so the content does
            // not shift between loads.
            progress.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // A failed load may not report a finished page, so the bar is also hidden here to
            // avoid leaving it spinning.
            progress.setVisibility(View.INVISIBLE);
        }

    }

}
