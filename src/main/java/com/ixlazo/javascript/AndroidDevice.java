package com.ixlazo.javascript;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.webkit.JavascriptInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.SecureRandom;
import java.util.UUID;

public class AndroidDevice {

	private static final String DEVICE_ID = "DEVICEID";

	private static final String TAG = AndroidDevice.class.getName();
	
	public static final String JS_INTERFACE_NAME = "seDevice";
	
	/**
	 * Static, so it is shared by all instances and kept for the life of the process. Later calls
	 * skip the lookup.
	 */
	private static String sID = null;
	
	private final Context context;

	public AndroidDevice(Context context) {
		this.context = context;
	}

	/**
	 * Returns unique device id as String.
	 * @return device id
	 */
	@JavascriptInterface
	public String getDeviceId() {
		if (sID == null) {
			sID = getAndroidDeviceId();
		}
		return sID;
	}
	
	/**
	 * Uses ANDROID_ID when available. Otherwise an id is generated once and stored in a file
	 * in the app's files directory, from which it is read on later calls.
	 * @return String device ID. 
	 */
	private String getAndroidDeviceId() {
		Log.d(TAG, "getAndroidDeviceId");
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// no ANDROID_ID, or the known placeholder value: use our own generated id
		if (id == null || "9774d56d682e549c".equals(id)) {
			try {
				File installation = new File(context.getFilesDir(), DEVICE_ID);
				if (installation.exists()) {
					// Reading back the stored id keeps it the same across launches while the app's
					// files remain.
					id = readDeviceIdFile(installation);
				} else {
					// Each '-' in the 36-character UUID becomes one random digit from 0 to 8. The
					// first 16 characters are then kept, the same length as an ANDROID_ID.
					id = UUID.randomUUID().toString()
							.replace('-', String.valueOf(new SecureRandom().nextInt(9)).charAt(0)).substring(0, 16);
					writeDeviceIdFile(installation, id);
				}
			} catch (Exception e) {
				// Any file error ends in an unchecked exception, and no id is returned.
				throw new RuntimeException(e);
			}
		}
		return id;
	}
	
	private static String readDeviceIdFile(File installation) throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
	    // Uses the default charset, as writeDeviceIdFile does.
	    return new String(bytes);
	}

	private static void writeDeviceIdFile(File installation, String id) throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		out.write(id.getBytes());
		out.close();
	}

}
