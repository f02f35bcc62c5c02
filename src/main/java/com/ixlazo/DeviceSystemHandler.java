/*
 * Answers device system commands from the web page. getLocale and getSysInfo send back a JSON
 * object with the locale, measurement system and date and time patterns. setAlias stores a user id
 * on the IxlazoApp application, and pageChange records a Flurry page view. Method names match
 * case-insensitively, and unknown ones are ignored.
 */
package com.ixlazo;

import com.flurry.android.FlurryAgent;

import hr.lanlelin.n149898590.HomeActivity;
import hr.lanlelin.n149898590.IxlazoApp;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSystemHandler {
    public void handle(DeviceUrl url) {
        String method = url.getMethod();

        if ("getLocale".equalsIgnoreCase(method) || "getSysInfo".equalsIgnoreCase(method)) {
            handleGetLocale(url.getParamsJson());
        } else if ("setAlias".equalsIgnoreCase(method)) {
            handleSetUser(url.getParamsJson());
        } else if ("pageChange".equalsIgnoreCase(method)) {
            handlePageChange();
        }
    }

    private void handlePageChange() {
        FlurryAgent.onPageView();
    }

    private void handleSetUser(JSONObject params) {
        if (params != null) {
            IxlazoApp app = (IxlazoApp) HomeActivity.mApp.getApplication();
            try {
                // A missing "userId" is swallowed, so setCurrentUserId is not called.
                app.setCurrentUserId(params.getString("userId"));
            } catch (JSONException ex) {
            }
        }
    }

    public void handleGetLocale(JSONObject params) {
        if (params != null) {
            try {
                // Without "complete", the JSON exception skips the rest and no reply is loaded.
                String completeCallback = params.getString("complete");
                Locale locale = Locale.getDefault();
                String measurementSystem = getMeasurementSystem(locale);

                JSONObject localeJson = new JSONObject();
                localeJson.put("locale", locale.toString());
                localeJson.put("measurementSystem", measurementSystem);

                DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(HomeActivity.mApp);
                String datePattern = getDateFormatPattern(dateFormat);
                // Only SimpleDateFormat exposes a pattern, so for other formats the key is left
                // out rather than sent as null.
                if (datePattern != null) {
                    localeJson.put("dateFormat", datePattern);
                }

                DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(HomeActivity.mApp);
                String timePattern = getDateFormatPattern(timeFormat);
                if (timePattern != null) {
                    localeJson.put("timeFormat", timePattern);
                }

                // This is always reported as true; nothing on the device is checked.
                localeJson.put("isPositionFixedSupported", true);

                HomeActivity.mApp.loadUrl(DeviceUrl.callbackUrl(completeCallback, localeJson));
            } catch (JSONException ex) {
            }
        }
    }

    private String getDateFormatPattern(DateFormat dateFormat) {
        String datePattern = null;

        if (dateFormat instanceof SimpleDateFormat) {
            SimpleDateFormat sDateFormat = (SimpleDateFormat) dateFormat;
            datePattern = sDateFormat.toPattern();
        }

        return datePattern;
    }

    private String getMeasurementSystem(Locale locale) {
        String measurementSystem = "Metric";
        // Only the country code "US" yields "U.S."; every other locale, including one with no
        // country such as plain "en", gets "Metric".
        if ("US".equalsIgnoreCase(locale.getCountry())) {
            measurementSystem = "U.S.";
        }

        return measurementSystem;
    }
}
