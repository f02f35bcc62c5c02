/*
 * Drives the Media JavaScript interface on the app's web view through its camera, gallery and
 * scanner calls. Robolectric's record of started activities and receiveResult stand in for the
 * other apps. Each test calls a Media method with a callback name, checks the intent it started,
 * feeds back a result, and matches the javascript: URL sent for that callback. That URL carries
 * "false", a scanned text, or "true" with base64 image data and an address. The camera test first
 * registers MediaStoreProvider under the MediaStore authority, so the captured image can be
 * written and read through content URIs.
 */
package hr.lanlelin.n149898590;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.google.zxing.integration.android.IntentIntegrator;
import com.ixlazo.javascript.Media;

import hr.lanlelin.n149898590.provider.LocalStorageContentProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Native graphics makes Android bitmaps built from the test JPEGs hold real pixels, which the
 * base64 image data needs.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest extends AppTest {

	/**
	 * The cast holds only while the object registered under Media.JS_INTERFACE_NAME is a Media.
	 */
	private Media media() {
		return (Media) shadowOf(webView).getJavascriptInterface(Media.JS_INTERFACE_NAME);
	}

	/**
	 * Parent folders are made first because ImageIO.write throws when it cannot create the file;
	 * the 8×6 image is all black and keeps the base64 answer short.
	 */
	private static void writeJpeg(File file) throws IOException {
		file.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", file);
	}

	/** Plays the device's media store, which Robolectric lacks: each image is a file in the cache dir. */
	public static class MediaStoreProvider extends LocalStorageContentProvider {

		/**
		 * Every method name and extras give the same answer: a Bundle whose EXTRA_STREAM is a file
		 * URI for the given path.
		 */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle scanned = new Bundle();
			scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return scanned;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return Uri.withAppendedPath(uri, "1");
		}

		/**
		 * The last path segment picks a file in the cache dir, so the URI from insert opens
		 * cacheDir/media1; parseMode turns "r" or "w" into open flags.
		 */
		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			File file = new File(getContext().getCacheDir(), "media" + uri.getLastPathSegment());
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
		}
	}

	@Test
	public void cameraAnswersWithTheCapturedImage() throws Exception {
		// This must be registered before showCamera, which stores the capture through the media
		// store.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		// The capture folder sits under the public Pictures directory and is named after the app.
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				activity.getString(R.string.ixlazo_app_name));
		// a link to nowhere stands where the capture folder should be, so that no folder can be made
		Files.createSymbolicLink(folder.toPath(), new File(folder.getParent(), "gone").toPath());
		// The link points at a missing "gone" folder, so the folder cannot be made and the answer
		// is "false" before any camera is started.
		media().showCamera("noFolder");
		assertEquals("javascript:noFolder(\"false\")", lastUrl());
		// File.delete removes the link itself, which lets the next call make the real folder.
		folder.delete();
		media().showCamera("cam");
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
		Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test plays the camera app by writing the image where EXTRA_OUTPUT asked for it.
		writeJpeg(new File(output.getPath()));

		// No data intent comes back, so the image can come only from the file written above.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		String url = awaitUrl("javascript:cam(");
		assertTrue(url, url.replace("\\/", "/").matches("javascript:cam\\(\"true\",\"[A-Za-z0-9+/=]+\",\"content://media/.+\"\\)"));
	}

	@Test
	public void galleryAnswersWithThePickedImageOrFalse() throws Exception {
		media().showGallery("gal", "Pick");
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The gallery is offered through a chooser intent rather than a direct pick.
		assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
		File picked = new File(activity.getCacheDir(), "picked.jpg");
		writeJpeg(picked);

		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		String url = awaitUrl("javascript:gal(");
		assertTrue(url, url.replace("\\/", "/").matches("javascript:gal\\(\"true\",\"[A-Za-z0-9+/=]+\",\"file://.+picked.jpg\"\\)"));

		// A new callback name shows that a cancelled pick answers "false" to the latest callback
		// only.
		media().showGallery("gal2", "Pick");
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		assertEquals("javascript:gal2(\"false\")", lastUrl());
	}

	@Test
	public void scannerAnswersWithTheScannedTextOrFalse() throws Exception {
		media().startScanner("qr");
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// The scan intent is limited to this app's package, so it resolves inside the app rather
		// than to another installed scanner.
		assertEquals("com.google.zxing.client.android.SCAN", started.intent.getAction());
		assertEquals(activity.getPackageName(), started.intent.getPackage());
		assertEquals(IntentIntegrator.REQUEST_CODE, started.requestCode);

		// The result uses the SCAN_RESULT and SCAN_RESULT_FORMAT extras that ZXing's
		// IntentIntegrator reads.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "hello").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
		assertEquals("javascript:qr(\"hello\")", lastUrl());
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "say \"hi\"\nbye").putExtra("SCAN_RESULT_FORMAT", "QR_CODE"));
		// Quotes and the newline come back escaped inside the JS string: say "hi"⏎bye becomes "say
		// \"hi\"\nbye".
		assertEquals("javascript:qr(\"say \\\"hi\\\"\\nbye\")", lastUrl());

		// The same started intent can be answered again; a cancel gives "false".
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertEquals("javascript:qr(\"false\")", lastUrl());
	}
}
