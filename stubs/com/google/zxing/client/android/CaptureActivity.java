// Stand-in for the camera scanner that answers com.google.zxing.client.android.SCAN: a camera is a device and
// is not rebuilt here, so every scan ends cancelled.
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
