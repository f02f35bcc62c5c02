/*
 * Lets page JavaScript start a QR scan, a camera capture or a gallery pick, and builds the
 * callback URLs that report the results to the page. Each start method first stores the callback
 * name in shared preferences, and the camera path also stores its output file URI; getCallback and
 * getCaptureImageUri read these back when results are handled. onSuccess, onError and
 * onQrCodeReaderActivitySuccess return those URLs rather than loading them. BitmapWorkerTask
 * decodes a chosen image off the UI thread with downsampling and turns it into a Base64 JPEG
 * callback URL, keeping a progress dialog on screen until the page receives it.
 */
package com.ixlazo.javascript;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.common.io.BaseEncoding;
import com.google.zxing.integration.android.IntentIntegrator;
import com.ixlazo.DeviceUrl;

import hr.lanlelin.n149898590.HomeActivity;
import hr.lanlelin.n149898590.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Media {
	
	/**
	 * Target bound in pixels for both width and height when sampling a picked image; because
	 * sampling works in powers of 2, a decoded side can still be up to about twice this.
	 */
	public static final int MAX_IMAGE_SIZE = 1024;
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	public static final int COMPRESSION_QUALITY = 75;
	/**
	 * Request codes that tell which of the two started activities a result belongs to.
	 */
	public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	public static final int GALLERY_ACTIVITY_REQUEST_CODE = 300;

	public static final String JS_INTERFACE_NAME = "seMedia";
	
	/**
	 * Passed to onError, which only logs it; the page callback receives false for any error code.
	 */
	public static final int ERROR_IO = -5;
	
	/**
	 * Preference file that keeps the pending callback name and capture URI between starting
	 * another activity and handling its result.
	 */
	private static final String PREFS_NAME = "seMedia";
	private static final String PREFS_VAR_CALLBACK = "callback";
	private static final String PREFS_VAR_CAPTURE_IMAGE_URI = "capture_img_uri";

	private static final String TAG = Media.class.getName();
	
	private final Context context;
	
	private final SharedPreferences settings;

	public Media(Context context) {
		this.context = context;
		this.settings = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	/**
	 * Null when the directory could not be made or the type is unknown; startImageCapture checks
	 * for this to report an error.
	 */
	public static Uri getOutputMediaFileUri(int type, String relativeFileLocation) {
        File file = getOutputMediaFile(type, relativeFileLocation);
        return file == null ? null : Uri.fromFile(file);
    }

  /** Create a File for saving an image or video */  
    public static File getOutputMediaFile(int type, String relativeFileLocation) {
        File file = null;
        // Files go in a subfolder of the shared public Pictures directory, and startImageCapture
        // names that subfolder after the app name string.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), relativeFileLocation);

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()){
        	Log.d(TAG, "failed to create directory");
        } else {
	        // Create a media file name
	        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	        // The timestamp has one-second resolution, so two captures in the same second get the
	        // same file name.
	        if (type == MEDIA_TYPE_IMAGE) {
	            file = new File(mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
	        } else if(type == MEDIA_TYPE_VIDEO) {
	            file = new File(mediaStorageDir.getPath() + File.separator + "VID_"+ timeStamp + ".mp4");
	        }
        }

        return file;
    }

	/**
	 * Returns, without loading it, a URL that calls the stored callback with false; the error code
	 * is only logged.
	 */
	public String onError(int errorCode) {
		Log.d(TAG, "Action cancelled with code: " + errorCode);
		return DeviceUrl.callbackUrl(getCallback(), false);
	}

	/**
	 * Calls the stored callback with true, the Base64 JPEG of the bitmap and the source URI; the
	 * bitmap is only read, so the caller still has to recycle it.
	 */
	public String onSuccess(Bitmap bitmap, Uri uri) {
		String bitmapEncodedData = Media.compressAndEncodeAsBase64(bitmap);
		return DeviceUrl.callbackUrl(getCallback(), true, bitmapEncodedData, uri);
	}


	/**
	 * Always re-encodes as JPEG at COMPRESSION_QUALITY, whatever the source format, before Base64
	 * encoding.
	 */
	public static String compressAndEncodeAsBase64(Bitmap bitmap) {
		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESSION_QUALITY, byteArrayOutputStream);
		byte[] byteArray = byteArrayOutputStream.toByteArray();
		return BaseEncoding.base64().encode(byteArray);
	}
	
	/**
	 * Expects options filled by a decode with BitmapFactory.Options.inJustDecodeBounds set to true
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return sample size, a power of 2
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		// 1 means no reduction, and it is also returned when the bounds decode failed and the
		// dimensions are not positive.
		int inSampleSize = 1;

		// Example with a 4000x3000 image and 1024 bounds: the halves are 2000 and 1500, both above
		// 1024 at size 1, so the size becomes 2; then 1000 is not above 1024, so 2 is returned and
		// the decode comes out at 2000x1500.
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
	
	/**
	 * Relies on the URI saved by startImageCapture, so it only applies after a capture; it
	 * notifies observers of that URI, copies the file at its path into MediaStore, and returns the
	 * new content URI string, or null if the insert fails.
	 */
	public String insertCapturedImage() throws FileNotFoundException {
		ContentResolver cr = context.getContentResolver();
		Uri capturedImageUri = getCaptureImageUri();
		cr.notifyChange(capturedImageUri, null);
		return MediaStore.Images.Media.insertImage(cr, capturedImageUri.getPath(), null, null);
	}
	
	public String onQrCodeReaderActivitySuccess(String content) {
		return DeviceUrl.callbackUrl(getCallback(), content);
	}

	/**
	 * Start QR Code reader activity
	 * 
	 * @param callback
	 *            - unique String assigned to every the callback function because of the javascript limitations, 
	 *            functions must be triggered from the String
	 */
	@JavascriptInterface
	public void startScanner(String callback) {
		// The callback is stored before the scanner starts so that it is still available when the
		// scan result arrives.
		setCallback(callback);
		startQrCodeReaderActivity();
	}
	
	private void startQrCodeReaderActivity() {
		Log.d(TAG, "Calling QR code reader intent");
		// The context must be an Activity, and the scan intent is limited to this app's own
		// package.
		IntentIntegrator integrator = new IntentIntegrator((Activity) context);
		integrator.setSingleTargetApplication(context.getPackageName());
		integrator.initiateScan(IntentIntegrator.QR_CODE_TYPES);
	}
	
	/**
	 * Start build in camera application
	 * 
	 * @param callback
	 *            - unique String assigned to every the callback function because of the javascript limitations, 
	 *            functions must be triggered from the String
	 */
	@JavascriptInterface
	public void showCamera(String callback) {
		this.setCallback(callback);
		startImageCapture();
	}

	private void startImageCapture() {
		Log.d(TAG, "Calling image capture intent");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri capturedImageUri = getOutputMediaFileUri(MEDIA_TYPE_IMAGE, context.getString(R.string.ixlazo_app_name));
		// If no output file could be prepared, the page is told at once through ERROR_IO and the
		// camera is not opened.
		if (capturedImageUri == null) {
			((HomeActivity) context).loadUrl(onError(ERROR_IO));
			return;
		}
		// The camera writes the full image to this file, and the URI is saved so
		// insertCapturedImage can read it later.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, capturedImageUri);
		setCaptureImageUri(capturedImageUri);
		((Activity) context).startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
	}

	/**
	 * Start build in gallery application
	 * 
	 * @param callback
	 *            - unique string assigned to every the callback function 
	 *            because of the javascript limitations, functions must be triggered from the String
	 */
	@JavascriptInterface
	public void showGallery(String callback, String title) {
		this.setCallback(callback);
		openFileChooser(title);
	}
	
	private void openFileChooser(String title) {
		Log.d(TAG, "Calling gallery intent with title: " + title);
		// Accepts any image type; title appears above the list of apps in the chooser.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.name());
		((Activity) context).startActivityForResult(Intent.createChooser(intent, title), GALLERY_ACTIVITY_REQUEST_CODE);
	}

	private void setCallback(String callback) {
		// commit() writes synchronously, so the value is stored before the other activity starts.
		settings.edit().putString(PREFS_VAR_CALLBACK, callback).commit();
	}
	
	private String getCallback() {
		return settings.getString(PREFS_VAR_CALLBACK, "");
	}

	private void setCaptureImageUri(Uri captureImageUri) {
		settings.edit().putString(PREFS_VAR_CAPTURE_IMAGE_URI, captureImageUri.toString()).commit();
	}
	
	private Uri getCaptureImageUri() {
		return Uri.parse(settings.getString(PREFS_VAR_CAPTURE_IMAGE_URI, ""));
	}
	
	/**
	 * Decodes the image at one content URI in the background, then loads the resulting callback
	 * URL on the UI thread, with an ActivityIndicator shown in between; it expects exactly one URI
	 * and ignores any extra ones.
	 */
	public static class BitmapWorkerTask extends AsyncTask<Uri, Void, String> {
		
		private final String TAG = BitmapWorkerTask.class.getName();
		
		private final HomeActivity context;

		private final Media media;

		private Uri uri;

		private ActivityIndicator activityIndicator;

		public BitmapWorkerTask(HomeActivity context, Media media) {
			this.context = context;
			this.media = media;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The indicator is created here and hidden in onPostExecute, so it stays up
					// for the whole decode.
					activityIndicator = new ActivityIndicator(context);
					activityIndicator.show();
				}
			});
		}
		
		@Override
		protected String doInBackground(Uri... params) {
			uri = params[0];
			Log.d(TAG, "Selected content uri: " + uri);
			String jsUrl = null;
			Bitmap bitmap = null;
			try {
				InputStream is = context.getContentResolver().openInputStream(uri);
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The first pass reads only the dimensions without allocating pixels, so
				// inSampleSize can be chosen before the real decode.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(is, null, options);
				is.close();
				Log.d(TAG, "Requested bitmap " + options.outWidth + "x" + options.outHeight);
				options.inSampleSize = calculateInSampleSize(options, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE);
				// The stream is reopened because the bounds pass used up the first one.
				options.inJustDecodeBounds = false;
				is = context.getContentResolver().openInputStream(uri);
				bitmap = BitmapFactory.decodeStream(is, null, options);
				// A null bitmap means the data could not be decoded; throwing
				// FileNotFoundException, which is an IOException, sends it to the ERROR_IO branch
				// below.
				if (bitmap == null) {
					is.close();
					throw new FileNotFoundException("Input stream could not be doceded into bitmap");
				}
				Log.d(TAG, "Decoded bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight());
				// onSuccess encodes the bitmap to Base64 before the finally block recycles it.
				jsUrl = media.onSuccess(bitmap, uri);
				is.close();
			} catch (IOException e) {
				// If only the final close fails after jsUrl was built, the success URL is kept;
				// otherwise the error URL is used.
				if (bitmap == null || TextUtils.isEmpty(jsUrl)) {
					Log.e(TAG, e.getMessage(), e);
					jsUrl = media.onError(ERROR_IO);
				}
			} finally {
				if (bitmap != null) {
					bitmap.recycle();
				}
			}
			return jsUrl;
		}

		@Override
		protected void onPostExecute(final String jsUrl) {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Runs the callback in the page, then closes the progress dialog.
					context.loadUrl(jsUrl);
					activityIndicator.hide();
				}
			});
		}
	}

}
