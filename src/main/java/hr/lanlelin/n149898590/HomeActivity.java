package hr.lanlelin.n149898590;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.format.DateUtils;
import android.view.View;
import android.webkit.WebView;

import com.facebook.android.Facebook;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.ixlazo.fragment.DownloadFragment;
import com.ixlazo.javascript.ActivityIndicator;
import com.ixlazo.javascript.Advertisement;
import com.ixlazo.javascript.AndroidDevice;
import com.ixlazo.javascript.Dialog;
import com.ixlazo.javascript.JavascriptAudioPlayer;
import com.ixlazo.javascript.Media;

import hr.lanlelin.n149898590.web.HtmlWebViewClient;

import java.io.FileNotFoundException;

/**
 * Shows the web app's page and gives it the device through device:// urls and JavaScript interfaces.
 */
@SuppressLint("SetJavaScriptEnabled")
public class HomeActivity extends FragmentActivity {

    /**
     * Set in each onCreate, and static so that handlers created without the activity can still
     * reach loadUrl and the page.
     */
    public static HomeActivity mApp;

    /**
     * Preference file and keys for the rating prompt: when the first start was, how many starts
     * have been counted, and whether the user has already rated or declined.
     */
    private static final String PREFS_APPIRATER = "appirater";
    private static final String PREF_FIRST_START = "first_start";
    private static final String PREF_STARTS = "starts";
    private static final String PREF_DONE = "done";

    private WebView webView;

    private Media media;

    private final Facebook facebook = new Facebook();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApp = this;
        setContentView(R.layout.main);

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new HtmlWebViewClient());

        FragmentManager fm = getSupportFragmentManager();
        // After recreation the fragment manager restores its fragments, so the fragments are added
        // only when the audio fragment is missing. The download fragment is committed in the same
        // transaction, so it is added once as well.
        JavascriptAudioPlayer audioPlayer = (JavascriptAudioPlayer) fm.findFragmentByTag(JavascriptAudioPlayer.TAG);
        if (audioPlayer == null) {
            audioPlayer = new JavascriptAudioPlayer();
            fm.beginTransaction().add(audioPlayer, JavascriptAudioPlayer.TAG)
                    .add(new DownloadFragment(), DownloadFragment.TAG).commit();
        }

        // Kept in a field because onActivityResult hands scanner, camera and gallery results back
        // to this same Media instance.
        media = new Media(this);
        webView.addJavascriptInterface(new AndroidDevice(this), AndroidDevice.JS_INTERFACE_NAME);
        webView.addJavascriptInterface(new Dialog(this), Dialog.JS_INTERFACE_NAME);
        webView.addJavascriptInterface(media, Media.JS_INTERFACE_NAME);
        webView.addJavascriptInterface(new Advertisement(this), Advertisement.JS_INTERFACE_NAME);
        webView.addJavascriptInterface(new ActivityIndicator(this), ActivityIndicator.JS_INTERFACE_NAME);
        webView.addJavascriptInterface(audioPlayer, JavascriptAudioPlayer.JS_INTERFACE_NAME);

        // Interfaces added with addJavascriptInterface take effect on the next page load, so they
        // are all registered before this first load.
        webView.loadUrl(getString(R.string.start_url));
    }

    /** Loads the url in the web view; callers may be on the JavaScript bridge's thread. */
    public void loadUrl(final String url) {
        // runOnUiThread runs the load at once when already on the main thread and posts it
        // otherwise, so loadUrl works from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    /** @return the last known fix, from GPS first, then from the network, or null */
    public Location getLocation() {
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    public void hideSplashScreen() {
        findViewById(R.id.splash).setVisibility(View.GONE);
    }

    public Facebook getFacebook() {
        return facebook;
    }

    /**
     * Counts one start and asks for a rating once both thresholds are reached, unless the user
     * has already rated or declined.
     */
    public void checkAppirater(int startsBeforePrompt, int daysBeforePrompt) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_APPIRATER, MODE_PRIVATE);
        if (prefs.getBoolean(PREF_DONE, false)) {
            return;
        }
        // On the very first call the default, the current time, becomes the stored first start, so
        // the day count starts from that call.
        long firstStart = prefs.getLong(PREF_FIRST_START, System.currentTimeMillis());
        // Example with startsBeforePrompt 2 and daysBeforePrompt 0: the first call stores 1 start
        // and shows nothing; the second stores 2 and shows the dialog.
        int starts = prefs.getInt(PREF_STARTS, 0) + 1;
        prefs.edit().putLong(PREF_FIRST_START, firstStart).putInt(PREF_STARTS, starts).commit();

        if (starts >= startsBeforePrompt
                && System.currentTimeMillis() >= firstStart + daysBeforePrompt * DateUtils.DAY_IN_MILLIS) {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Later clears every key, so both the start count and the first start time
                    // begin again on the next call.
                    if (which == DialogInterface.BUTTON_NEUTRAL) {
                        prefs.edit().clear().commit();
                        return;
                    }
                    // Rate and No both set the done flag, which makes every later call return at
                    // once.
                    prefs.edit().putBoolean(PREF_DONE, true).commit();
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + getPackageName())));
                    }
                }
            };
            new AlertDialog.Builder(this).setTitle(R.string.rate_title).setMessage(R.string.rate_message)
                    .setPositiveButton(R.string.rate, listener).setNeutralButton(R.string.rate_later, listener)
                    .setNegativeButton(R.string.rate_no, listener).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            // A null result or null contents, as when the scan is cancelled, is reported to the
            // page as an error carrying the result code.
            String contents = result == null ? null : result.getContents();
            loadUrl(contents == null ? media.onError(resultCode) : media.onQrCodeReaderActivitySuccess(contents));
        } else if (requestCode == Media.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE
                || requestCode == Media.GALLERY_ACTIVITY_REQUEST_CODE) {
            // Any result other than RESULT_OK, including a cancel, reaches the page as an error
            // with that code.
            if (resultCode != RESULT_OK) {
                loadUrl(media.onError(resultCode));
                return;
            }
            Uri uri = data == null ? null : data.getData();
            // For the camera the intent's data is not used: Media inserts the captured image, and
            // the string it returns is parsed as the uri instead.
            if (requestCode == Media.CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
                try {
                    String inserted = media.insertCapturedImage();
                    uri = inserted == null ? null : Uri.parse(inserted);
                } catch (FileNotFoundException e) {
                    uri = null;
                }
            }
            // A missing uri from either source is reported as ERROR_IO; otherwise the image at the
            // uri goes to Media's BitmapWorkerTask.
            if (uri == null) {
                loadUrl(media.onError(Media.ERROR_IO));
            } else {
                new Media.BitmapWorkerTask(this, media).execute(uri);
            }
        }
    }
}
