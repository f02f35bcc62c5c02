package com.ixlazo.javascript;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.webkit.JavascriptInterface;

import com.ixlazo.DeviceUrl;
import com.ixlazo.fragment.AudioPlayerFragment;

import hr.lanlelin.n149898590.HomeActivity;
import hr.lanlelin.n149898590.service.AudioPlayerService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exposes the audio player fragment to JavaScript. Results return through named callbacks, which
 * are loaded as URLs into HomeActivity.
 */
public class JavascriptAudioPlayer extends AudioPlayerFragment {

	public static final String JS_INTERFACE_NAME = "seAudioPlayer";
	
	public static final String STATE_UNKNOWN = "STATE_UNKNOWN";

	/**
	 * Maps service state codes to the names given to scripts. STATE_PREPARING is reported as
	 * STATE_IDLE, and any unlisted code becomes STATE_UNKNOWN.
	 */
	private static final SparseArray<String> stateNames = new SparseArray<String>();
	static {
		stateNames.put(3, "STATE_IDLE");
		stateNames.put(AudioPlayerService.STATE_PREPARING, "STATE_IDLE");
		stateNames.put(AudioPlayerService.STATE_PLAYING, "STATE_PLAYING");
		stateNames.put(AudioPlayerService.STATE_STOPPED, "STATE_STOPPED");
		stateNames.put(AudioPlayerService.STATE_ERROR, "STATE_ERROR");
	}

	/**
	 * Holds the last StreamTitle. The same object is reused, so getStreamMetadata returns the
	 * latest title, or an empty object before any has arrived.
	 */
	private final JSONObject metadata = new JSONObject();

	private String stateCallback;
	
	private String metadataCallback;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG, "Received intent: " + intent.toString());
			HomeActivity activity = (HomeActivity) ctx;
			String action = intent.getAction();
			if (action.equals(AudioPlayerService.ACTION_STATE_CHANGED)) {
				// State changes are forwarded only while a callback is registered. A missing state
				// extra is read as -1.
				if (!TextUtils.isEmpty(stateCallback)) {
					int state = intent.getIntExtra("state", -1);
					String stateName = stateNames.get(state, STATE_UNKNOWN);
					activity.loadUrl(DeviceUrl.callbackUrl(stateCallback, stateName));
				}
			} else if (action.equals(AudioPlayerService.ACTION_METADATA_CHANGED)) {
				// The title is stored only while a metadata callback is registered. Otherwise
				// metadata keeps its old value.
				if (!TextUtils.isEmpty(metadataCallback) && intent.hasExtra("StreamTitle")) {
					try {
						metadata.put("StreamTitle", intent.getStringExtra("StreamTitle"));
						activity.loadUrl(DeviceUrl.callbackUrl(metadataCallback, metadata));
					} catch (JSONException e) {
						Log.e(TAG, e.getMessage(), e);
					}
				}
			}
		}

	};
	
	@Override
	public void onStart() {
		super.onStart();
		// One receiver serves both actions. The single unregisterReceiver in onStop removes it for
		// both.
		ctx.registerReceiver(receiver, new IntentFilter(AudioPlayerService.ACTION_STATE_CHANGED));
		ctx.registerReceiver(receiver, new IntentFilter(AudioPlayerService.ACTION_METADATA_CHANGED));
	}
	
	@Override
	public void onStop() {
		super.onStop();
		ctx.unregisterReceiver(receiver);
	}
	
	/**
	 * Sets stream url on audio player.
	 * @param streamUrl - url which will be set you your audio player.
	 * @param success - javascript callback which will be called after url is set.
	 * @param error - not used
	 */
	@JavascriptInterface
	public void setStreamUrl(String streamUrl, String success, String error) {
		// The success callback runs as soon as the URL is set. error is never called.
		setStreamUrl(streamUrl);
		((HomeActivity) ctx).loadUrl(DeviceUrl.callbackUrl(success));
    }
	
	/**
	 * Starts audio playback.
	 * @param success - javascript callback which will be called after audio sucessfully started to play.
	 * @param error - javascript callback which will be called if audio is not played.
	 */
	@JavascriptInterface
    public void play(String success, String error) {
		// The result of startPlayback decides which callback runs.
		boolean started = startPlayback();
		((HomeActivity) ctx).loadUrl(DeviceUrl.callbackUrl(started ? success : error));
    }

	/**
	 * Stops audio playback.
	 * @param success - javascript callback which will be called after audio is stopped.
	 * @param error - not used
	 */
	@JavascriptInterface
    public void stop(String success, String error) {
		stopPlayback();
		// stop always succeeds
		((HomeActivity) ctx).loadUrl(DeviceUrl.callbackUrl(success));
    }

	/**
	 * Passes current stream state as String to callback function.
	 * @param callback
	 * @param url
	 */
	@JavascriptInterface
    public void getStreamState(String callback, String url) {
        int state = getStreamState(url);
        String stateName = stateNames.get(state, STATE_UNKNOWN);
        ((HomeActivity) ctx).loadUrl(DeviceUrl.callbackUrl(callback, stateName));
    }

	/**
	 * Passes current stream metadata to callback function if the given stream is active.
	 * @param callback
	 * @param url
	 */
	@JavascriptInterface
	public void getStreamMetadata(String callback, String url) {
		// When url is not the active stream, no callback runs at all.
		if (isActive(url)) {
			((HomeActivity) ctx).loadUrl(DeviceUrl.callbackUrl(callback, metadata));
		}
	}

	/**
	 * Registers callback for stream state change.
	 * @param callback
	 */
	@JavascriptInterface
	public void registerStreamStateCallback(String callback) {
		stateCallback = callback;
	}
	
	/**
	 * Unregisters callback for stream state change.
	 */
	@JavascriptInterface
	public void unregisterStreamStateCallback() {
		stateCallback = null;
	}

	/**
	 * Registers callback for stream metadata change.
	 * @param callback
	 */
	@JavascriptInterface
	public void registerStreamMetadataCallback(String callback) {
		metadataCallback = callback;
	}
	
}
