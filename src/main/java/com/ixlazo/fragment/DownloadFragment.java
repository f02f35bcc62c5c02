/*
 * Downloads urls to local files on background tasks and keeps each task in a map keyed by url, so
 * later calls can ask for a download's status and local path. The fragment is retained, so the map
 * and any running tasks outlive activity recreation. A successful task stays in the map, and its
 * dest is then reported by getLocalUri. A failed task is removed, so its url reads as never
 * started.
 */
package com.ixlazo.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Headless fragment that downloads resources for the page and keeps their tasks across recreation.
 */
public class DownloadFragment extends Fragment {

	public static final String TAG = DownloadFragment.class.getName();

	private final Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();

	public interface OnCompleteCallback {
		void onComplete(String dest);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the tasks map across configuration changes; without it, a
		// recreated activity would get a fresh fragment with an empty map.
		setRetainInstance(true);
	}

	public void startDownload(String url, String dest, OnCompleteCallback callback) {
		DownloadTask task = new DownloadTask(url, dest, callback);
		// A second download of the same url replaces the earlier entry, so status and path queries
		// then refer to the newer task.
		tasks.put(url, task);
		task.execute();
	}

	/** @return the status of the url's download, null when there is none */
	public AsyncTask.Status getStatus(String url) {
		DownloadTask task = tasks.get(url);
		return task == null ? null : task.getStatus();
	}

	/** @return the path of the url's downloaded file, null until its download is complete */
	public String getLocalUri(String url) {
		DownloadTask task = tasks.get(url);
		// Failed tasks are removed in onPostExecute, so a task still in the map that reports
		// FINISHED is one whose file was written.
		return task != null && task.getStatus() == AsyncTask.Status.FINISHED ? task.dest : null;
	}

	private class DownloadTask extends AsyncTask<Void, Void, Boolean> {

		private final String url;
		private final String dest;
		private final OnCompleteCallback callback;

		DownloadTask(String url, String dest, OnCompleteCallback callback) {
			this.url = url;
			this.dest = dest;
			this.callback = callback;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				InputStream in = new URL(url).openStream();
				try {
					// Guava's byte sink copies the whole stream into dest and replaces any
					// existing file; the finally closes the input even when the write fails.
					Files.asByteSink(new File(dest)).writeFrom(in);
				} finally {
					in.close();
				}
				return true;
			} catch (IOException e) {
				Log.e(TAG, "Download failed: " + url, e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean downloaded) {
			// onPostExecute runs on the main thread, so the callback and the map removal happen
			// there and not on the download thread.
			if (downloaded) {
				callback.onComplete(dest);
			} else {
				tasks.remove(url);
			}
		}
	}
}
