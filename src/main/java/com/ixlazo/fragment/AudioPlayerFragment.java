package com.ixlazo.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.app.Fragment;

import hr.lanlelin.n149898590.service.AudioPlayerService;

/**
 * Headless fragment that controls the AudioPlayerService, bound while the fragment is started.
 */
public class AudioPlayerFragment extends Fragment {

	public static final String TAG = AudioPlayerFragment.class.getName();

	protected Activity ctx;

	private AudioPlayerService service;

	private String streamUrl;

	/**
	 * The service reference exists only between onServiceConnected and unbinding; every caller
	 * must allow for null.
	 */
	private final ServiceConnection connection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Binding completes asynchronously, so service is still null right after onStart and
			// startPlayback returns false until this runs.
			service = ((AudioPlayerService.LocalBinder) binder).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			service = null;
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		ctx = activity;
	}

	@Override
	public void onStart() {
		super.onStart();
		// BIND_AUTO_CREATE creates the service if needed; binding in onStart and unbinding in
		// onStop keeps it alive only while the fragment is started.
		ctx.bindService(new Intent(ctx, AudioPlayerService.class), connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onStop() {
		super.onStop();
		ctx.unbindService(connection);
		// onServiceDisconnected is not called on a normal unbind, so the reference is dropped here
		// to stop calls to an unbound service.
		service = null;
	}

	public void setStreamUrl(String streamUrl) {
		this.streamUrl = streamUrl;
	}

	/** @return false when no stream url is set or the service is not bound */
	public boolean startPlayback() {
		if (streamUrl == null || service == null) {
			return false;
		}
		service.play(streamUrl);
		return true;
	}

	public void stopPlayback() {
		if (service != null) {
			service.stop();
		}
	}

	/** @return the service's state for the url that plays, stopped for any other */
	public int getStreamState(String url) {
		// isActive already requires a bound service, so getState cannot hit a null service.
		return isActive(url) ? service.getState() : AudioPlayerService.STATE_STOPPED;
	}

	/**
	 * A null url is never active, and neither is any url after stop, because the service's stream
	 * url is then null.
	 */
	public boolean isActive(String url) {
		return service != null && url != null && url.equals(service.getStreamUrl());
	}
}
