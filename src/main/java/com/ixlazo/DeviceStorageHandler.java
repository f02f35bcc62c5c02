package com.ixlazo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.base.Charsets;
import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.ixlazo.fragment.DownloadFragment;

import hr.lanlelin.n149898590.HomeActivity;
import hr.lanlelin.n149898590.provider.LocalStorageContentProvider;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceStorageHandler {
    public static final String URL_PREFIX = "device://storage/";

    private static final String TAG = DeviceStorageHandler.class.getName();

    // Methods
    public static final String METHOD_DOWNLOAD_RESOURCE = "downloadResource";
    public static final String METHOD_STATUS_FOR_RESOURCE = "statusForResource";
    public static final String METHOD_URL_FOR_RESOURCE = "urlForResource";

    // Params
    public static final String PARAM_COMPLETE_METHOD_NAME = "complete";
    public static final String PARAM_URL = "url";

    // STATES
    public static final String STATE_DOWNLOADING = "STATE_DOWNLOADING";
    public static final String STATE_DOWNLOADED = "STATE_DOWNLOADED";
    public static final String STATE_UNKNOWN = "STATE_UNKNOWN";

    public static boolean canHandle(String url) {
        return url.startsWith(URL_PREFIX);
    }

    public static String generateHashName(String value) {
        if (!TextUtils.isEmpty(value)) {
            HashCode hc = Hashing.sha1().hashString(value, Charsets.UTF_8);

            String fileExtension = Files.getFileExtension(value);
            if (TextUtils.isEmpty(fileExtension)) {
                value = hc.toString();
            } else {
                value = hc.toString() + "." + fileExtension;
            }
        }

        return value;
    }

    /**
     * Maps a task status to the state strings sent to the page. FINISHED gives STATE_DOWNLOADED,
     * PENDING or RUNNING give STATE_DOWNLOADING, and null gives STATE_UNKNOWN.
     */
    public static String getDownloadStatus(AsyncTask.Status status) {
        String state;
        if (status == null) {
            state = STATE_UNKNOWN;
        } else {
            switch (status) {
                case FINISHED:
                    state = STATE_DOWNLOADED;
                    break;
                default:
                    state = STATE_DOWNLOADING;
                    break;
            }
        }

        return state;
    }

    /**
     * Checks whether the system downloads list activity resolves; below API 9, or on any
     * exception, the answer is false.
     */
    public static boolean isDownloadManagerAvailable(Context context) {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                return false;
            }

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setClassName("com.android.providers.downloads.ui",
                    "com.android.providers.downloads.ui.DownloadList");

            List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);

            return list.size() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public void handle(DeviceUrl url) {
        String method = url.getMethod();

        try {
            if (METHOD_DOWNLOAD_RESOURCE.equals(method)) {
                handleDownloadResource(url);
            } else if (METHOD_STATUS_FOR_RESOURCE.equals(method)) {
                handleStatusForResource(url);
            } else if (METHOD_URL_FOR_RESOURCE.equals(method)) {
                handleUrlForResource(url);
            } else {
                Log.d(TAG, "Don't know how to handle: " + method);
            }
        } catch (JSONException e) {
            // A missing "url" or "complete" parameter ends up here, and no callback is sent.
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private void handleDownloadResource(DeviceUrl url) throws JSONException {
        // params is final so that the completion callback can read jsCallback when the download
        // finishes, after this method has returned.
        final DownloadParams params = new DownloadParams(url.getParamsJson());

        // This needs the fragment to have been added under DownloadFragment.TAG before any storage
        // command arrives.
        DownloadFragment downloadFragment = (DownloadFragment) HomeActivity.mApp
                .getSupportFragmentManager().findFragmentByTag(DownloadFragment.TAG);
        String dest = new File(HomeActivity.mApp.getCacheDir(), generateHashName(params.url))
                .getAbsolutePath();

        downloadFragment.startDownload(params.url, dest, new DownloadFragment.OnCompleteCallback() {
            @Override
            public void onComplete(String dest) {
                // The page receives a content URI for the cached file rather than its file path.
                HomeActivity.mApp.loadUrl(DeviceUrl.callbackUrl(params.jsCallback,
                        LocalStorageContentProvider.constructUri(dest)));
            }
        });
    }

    private void handleStatusForResource(DeviceUrl url) throws JSONException {
        DownloadParams params = new DownloadParams(url.getParamsJson());

        DownloadFragment downloadFragment = (DownloadFragment) HomeActivity.mApp
                .getSupportFragmentManager().findFragmentByTag(DownloadFragment.TAG);
        AsyncTask.Status status = downloadFragment.getStatus(params.url);

        // The status is sent as one of the STATE_ strings through getDownloadStatus.
        HomeActivity.mApp.loadUrl(DeviceUrl.callbackUrl(params.jsCallback, getDownloadStatus(status)));
    }

    private void handleUrlForResource(DeviceUrl url) throws JSONException {
        DownloadParams params = new DownloadParams(url.getParamsJson());

        DownloadFragment downloadFragment = (DownloadFragment) HomeActivity.mApp
                .getSupportFragmentManager().findFragmentByTag(DownloadFragment.TAG);
        String localUri = downloadFragment.getLocalUri(params.url);

        // When there is no local copy, the page gets the original remote URL back and can still
        // use the resource.
        HomeActivity.mApp.loadUrl(DeviceUrl.callbackUrl(params.jsCallback,
                TextUtils.isEmpty(localUri) ? params.url : LocalStorageContentProvider.constructUri(localUri)));
    }

    /**
     * Both fields are required: the constructor throws JSONException if either key is missing.
     */
    class DownloadParams {
        public String url;
        public String jsCallback;

        public DownloadParams(JSONObject json) throws JSONException {
            url = json.getString(DeviceStorageHandler.PARAM_URL);
            jsCallback = json.getString(DeviceStorageHandler.PARAM_COMPLETE_METHOD_NAME);
        }
    }
}
