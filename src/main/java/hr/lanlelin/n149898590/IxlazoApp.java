/*
 * Initializes the image loader's shared instance with default settings when the process starts,
 * and passes the app's user id on to Flurry analytics.
 */
package hr.lanlelin.n149898590;

import android.app.Application;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class IxlazoApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public void setCurrentUserId(String userId) {
        FlurryAgent.setUserId(userId);
    }
}
