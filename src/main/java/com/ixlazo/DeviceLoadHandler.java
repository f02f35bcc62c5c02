package com.ixlazo;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.util.Log;

import hr.lanlelin.n149898590.HomeActivity;
import hr.lanlelin.n149898590.web.WebActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DeviceLoadHandler {

    /**
     * This is the full prefix including the trailing slash, and handleLoadVideo and
     * handleLoadAudio rely on its length to find where the payload starts.
     */
    public static final String URL_PREFIX = "device://load/";

    private static final String TAG = DeviceLoadHandler.class.getName();

    // Methods
    public static final String METHOD_URL = "url";
    public static final String METHOD_AUDIO = "audio";
    public static final String METHOD_VIDEO = "video";
    public static final String METHOD_ADD_TO_CALENDAR = "addToCalendar";

    // Params
    public static final String PARAM_URL = "url";
    private static final String PARAM_OPTIONS = "options";
    public static final String PARAM_CHILD_BROWSER = "childBrowser";
    public static final String PARAM_SHOW_NAVIGATION = "showNavigation";
    public static final String PARAM_NAVIGATION_BAR_BACKGROUND = "navigationBarBackground";
    public static final String PARAM_BACK_BUTTON = "backButton";

    /**
     * This is only a prefix check; handle dispatches the method later and just logs names it does
     * not know.
     */
    public static boolean canHandle(String url) {
        return url.startsWith(URL_PREFIX);
    }

    public void handle(DeviceUrl url) {
        String method = url.getMethod();

        try {
            if (METHOD_URL.equals(method)) {
                handleLoadUrl(url);
            } else if (METHOD_VIDEO.equals(method)) {
                // Video and audio receive the raw URL string and strip the prefix and method name
                // themselves instead of using the parsed params.
                handleLoadVideo(url.getUrl());
            } else if (METHOD_AUDIO.equals(method)) {
                handleLoadAudio(url.getUrl());
            } else if (METHOD_ADD_TO_CALENDAR.equals(method)) {
                handleAddEventToCalendar(url);
            } else {
                Log.d(TAG, "Don't know how to handle: " + method);
            }
        } catch (JSONException e) {
            // A missing required key, such as "url" for the url method, surfaces here and the
            // command is dropped.
            Log.e(TAG, e.getMessage(), e);
        } catch (android.content.ActivityNotFoundException e) {
            // This is thrown when startActivity finds no app for the url or calendar intent; video
            // and audio catch it inside their own methods.
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private void handleAddEventToCalendar(DeviceUrl url) throws JSONException {
        JSONObject params = url.getParamsJson();
        Intent intent = getCalIntent(params);

        HomeActivity.mApp.startActivity(intent);
    }

    private Intent getCalIntent(JSONObject paramsJson) throws JSONException {
        // Devices below API 14 get the older edit intent with plain string extras, and newer ones
        // get the CalendarContract insert intent.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH ? getCalIntentPreICS(paramsJson) : getCalIntentICS(paramsJson);
    }

    /**
     * Each key is optional and is copied only when present. A present key of the wrong type, such
     * as a non-numeric "startTimeMs", throws JSONException up to handle.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private Intent getCalIntentICS(JSONObject params) throws JSONException {
        // We launch for Ice Cream Sandwich using new API
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setData(Events.CONTENT_URI);

        if (params.has("startTimeMs")) {
            // The time is copied as a long, since CalendarContract expects milliseconds since the
            // epoch.
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, params.getLong("startTimeMs"));
        }

        if (params.has("endTimeMs")) {
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, params.getLong("endTimeMs"));
        }

        if (params.has("allDay")) {
            intent.putExtra(Events.ALL_DAY, params.getBoolean("allDay"));
        }

        if (params.has("description")) {
            intent.putExtra(Events.DESCRIPTION, params.getString("description"));
        }
        if (params.has("eventLocation")) {
            intent.putExtra(Events.EVENT_LOCATION, params.getString("eventLocation"));
        }

        if (params.has("name")) {
            intent.putExtra(Events.TITLE, params.getString("name"));
        }

        return intent;
    }

    private Intent getCalIntentPreICS(JSONObject params) throws JSONException {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        // Before ICS, the calendar editor is reached by MIME type. Its extras use the key names
        // "beginTime", "endTime" and "title" in place of the CalendarContract constants.
        intent.setType("vnd.android.cursor.item/event");

        if (params.has("startTimeMs")) {
            intent.putExtra("beginTime", params.getLong("startTimeMs"));
        }

        if (params.has("endTimeMs")) {
            intent.putExtra("endTime", params.getLong("endTimeMs"));
        }

        if (params.has("allDay")) {
            intent.putExtra("allDay", params.getBoolean("allDay"));
        }

        if (params.has("description")) {
            intent.putExtra("description", params.getString("description"));
        }
        if (params.has("eventLocation")) {
            intent.putExtra("eventLocation", params.getString("eventLocation"));
        }

        if (params.has("name")) {
            intent.putExtra("title", params.getString("name"));
        }

        return intent;
    }

    public void handleLoadUrl(DeviceUrl url) throws JSONException {
        Context ctx = HomeActivity.mApp;
        JSONObject params = url.getParamsJson();

        // getString throws when "url" is missing, so the whole command ends in handle's catch;
        // "options" is optional.
        String urlToLoad = params.getString(PARAM_URL);
        JSONObject options = params.optJSONObject(PARAM_OPTIONS);

        Intent intent;
        // Unless options.childBrowser is true, the URL goes to whatever app the system picks for
        // ACTION_VIEW on it.
        if (options == null || !options.optBoolean(PARAM_CHILD_BROWSER, false)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToLoad));
        } else {
            // The in-app WebActivity gets the URL and options as extras under the same key names.
            // Missing options become false or an empty string through optBoolean and optString.
            intent = new Intent(ctx, WebActivity.class);
            intent.putExtra(PARAM_URL, urlToLoad);
            intent.putExtra(PARAM_SHOW_NAVIGATION, options.optBoolean(PARAM_SHOW_NAVIGATION));
            intent.putExtra(PARAM_NAVIGATION_BAR_BACKGROUND,
                    options.optString(PARAM_NAVIGATION_BAR_BACKGROUND));
            intent.putExtra(PARAM_BACK_BUTTON, options.optString(PARAM_BACK_BUTTON));
        }

        ctx.startActivity(intent);
    }

    // The part after the method name is a URL-encoded JSON object holding the media url
    public void handleLoadVideo(String url) {
        // urlToLoad starts null, so a payload with no JSON object, or one without "url", skips
        // playback.
        String value, methodUrl, urlToLoad = null;

        try {
            methodUrl = DeviceLoadHandler.URL_PREFIX + DeviceLoadHandler.METHOD_VIDEO;
            value = URLDecoder.decode(url.substring(methodUrl.length() + 1), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        JSONTokener tokener = new JSONTokener(value);
        Object obj;

        try {
            // Non-object values before the first JSON object are skipped. A parse error or a
            // missing "url" is printed and leaves urlToLoad null.
            while ((obj = tokener.nextValue()) != null) {
                if (obj.getClass() != JSONObject.class) {
                    continue;
                }

                JSONObject jobj = (JSONObject) obj;
                urlToLoad = jobj.getString(PARAM_URL);
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (urlToLoad != null) {
            try {
                if (urlToLoad.startsWith("ytv://")) {
                    String videoId = urlToLoad.substring("ytv://".length());
                    playYouTubeVideo(videoId);
                } else if (urlToLoad.indexOf("vimeo") != -1) {
                    HomeActivity.mApp
                            .startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(urlToLoad)));
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(urlToLoad), "video/*");
                    HomeActivity.mApp.startActivity(intent);
                }
            } catch (android.content.ActivityNotFoundException anfe) {
                Log.d(TAG, "Video URL not handled - no video players found.");
            }
        }
    }

    private void playYouTubeVideo(String videoId) {
        // videoUri is for activities that take the YouTube player URL. mobilePageUri is the mobile
        // watch page, used for browsers and as the last fallback.
        final Uri videoUri = Uri.parse("http://www.youtube.com/v/" + videoId);
        final Uri mobilePageUri = Uri.parse("http://m.youtube.com/#/watch?v=" + videoId);

        Intent videoIntent = new Intent(Intent.ACTION_VIEW, videoUri);
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which
        // startActivity needs for an implicit intent.
        List<ResolveInfo> list =
                HomeActivity.mApp.getPackageManager().queryIntentActivities(videoIntent, PackageManager.MATCH_DEFAULT_ONLY);

        List<IntentResolver> resolvers = new ArrayList<IntentResolver>();
        // Prefer activities with "youtube" in their name
        resolvers.add(new IntentResolver() {
            @Override
            public Intent handle(String videoId, ResolveInfo resolveInfo) {
                // The match is on the activity class name and is case-sensitive, so only classes
                // containing lower-case "youtube" qualify.
                if (resolveInfo.activityInfo.name.matches(".*youtube.*")) {
                    return new Intent(Intent.ACTION_VIEW, videoUri)
                            .setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                }

                return null;
            }
        });
        // A command to play youtube using the built in browser on the system
        resolvers.add(new IntentResolver() {
            @Override
            public Intent handle(String videoId, ResolveInfo resolveInfo) {
                // Browsers are sent the mobile watch page rather than videoUri.
                if (resolveInfo.activityInfo.name.matches(".*browser.*")) {
                    return new Intent(Intent.ACTION_VIEW, mobilePageUri)
                            .setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                }

                return null;
            }
        });

        // Perform the arbitration by finding the non-null intent and taking the first non-null one
        // (i.e., the one with highest priority)
        for (IntentResolver resolver : resolvers) {
            // Resolvers form the outer loop, so a youtube-named activity wins even when a browser
            // comes first in the query results. If no resolver matches any activity, control falls
            // through to the browser fallback.
            for (ResolveInfo resolveInfo : list) {
                Intent intent = resolver.handle(videoId, resolveInfo);

                if (intent != null) {
                    HomeActivity.mApp.startActivity(intent);
                    return;
                }
            }
        }

        // If all fails, play in youtube in browser
        HomeActivity.mApp.startActivity(new Intent(Intent.ACTION_VIEW, mobilePageUri));
    }

    // The part after the method name is a URL-encoded JSON object holding the media url
    public void handleLoadAudio(String url) {
        String value, methodUrl, urlToLoad = null;

        try {
            methodUrl = DeviceLoadHandler.URL_PREFIX + DeviceLoadHandler.METHOD_AUDIO;
            value = URLDecoder.decode(url.substring(methodUrl.length() + 1), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }

        JSONTokener tokener = new JSONTokener(value);
        Object obj;

        try {
            while ((obj = tokener.nextValue()) != null) {
                if (obj.getClass() != JSONObject.class) {
                    continue;
                }

                JSONObject jobj = (JSONObject) obj;
                urlToLoad = jobj.getString(PARAM_URL);
                break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (urlToLoad != null) {
            try {

                Log.d(TAG, "Playing via default activity.");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(urlToLoad), "audio/*");
                HomeActivity.mApp.startActivity(intent);

            } catch (android.content.ActivityNotFoundException anfe) {

                Log.d(TAG, "Audio URL not handled - no audio players found.");
                try {
                    // This second try has no MIME type; if nothing handles it either, the request
                    // is dropped silently.
                    HomeActivity.mApp.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(urlToLoad)));
                } catch (android.content.ActivityNotFoundException anfe2) {
                }
            }
        }
    }

    // Builds an intent for a resolved activity, or returns null to skip it
    private static interface IntentResolver {

        /**
         * Each implementation sees one ResolveInfo at a time, and playYouTubeVideo tries them in
         * the order they were added.
         */
        Intent handle(String videoId, ResolveInfo resolveInfo);
    }
}
