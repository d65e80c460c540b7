/*
 * Walks the start path: the launcher starts the splash, the splash copies the assets into external
 * files and starts the camera screen, which asks for a photo capture. startToCamera takes this
 * path, and next() reads each started intent in turn. A photo written to the capture uri opens the
 * editor on that file. A cancelled capture finishes the screen and starts nothing.
 */
package com.zentenia.appphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import best.photo.apps.makeup.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.OutputStream;

/** Launcher, splash, camera, editor. */
public class StartTest extends EditorTestBase {

	/** From the launcher to the camera request; the splash's assets are in place by then. */
	private CameraPreviewActivity startToCamera() {
		// the base has run the splash already: its copy is moved away so that this start copies anew
		new File(app.getExternalFilesDir(null), "assets").renameTo(new File(app.getFilesDir(), "old"));
		// setup runs the whole lifecycle, so the launcher's next start is already queued.
		Robolectric.buildActivity(StartActivity.class).setup();
		assertEquals(SplashActivity.class.getName(), next().getComponent().getClassName());
		Robolectric.buildActivity(SplashActivity.class).setup();
		// Two sample files stand for the copied assets under assets/sd.
		assertTrue(new File(app.getExternalFilesDir(null), "assets/sd/masks/39.png").isFile());
		assertTrue(new File(app.getExternalFilesDir(null), "assets/sd/blushes/20.png").isFile());
		assertEquals(CameraPreviewActivity.class.getName(), next().getComponent().getClassName());
		// Setting up the camera screen queues its capture request, which the tests read with
		// next().
		return Robolectric.buildActivity(CameraPreviewActivity.class).setup().get();
	}

	private Intent next() {
		// Takes the next queued intent off the list; null once none are left.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void takenPhotoOpensTheEditor() throws Exception {
		CameraPreviewActivity camera = startToCamera();
		Intent request = next();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
		Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The capture must write into a file-provider uri, so the bytes are written there through
		// the resolver.
		assertEquals("best.photo.apps.makeup.genericfileprovider", output.getAuthority());
		try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
			out.write(new byte[] { 1, 2, 3 });
		}

		// Hands the result back as the camera app would.
		shadowOf(camera).receiveResult(request, Activity.RESULT_OK, null);

		Intent editor = next();
		assertEquals(FacialFeatureActivity.class.getName(), editor.getComponent().getClassName());
		Uri photo = (Uri) editor.getParcelableArrayExtra(FacialFeatureActivity.INTENT_PARAM_URIS)[0];
		// The editor gets a file uri whose file holds the 3 bytes written above, so the camera's
		// output file is passed on unchanged.
		assertEquals(3, new File(photo.getPath()).length());
		assertTrue(camera.isFinishing());
	}

	@Test
	public void cancelledCameraClosesTheScreen() {
		CameraPreviewActivity camera = startToCamera();
		// The capture request is the only intent queued at this point.
		shadowOf(camera).receiveResult(next(), Activity.RESULT_CANCELED, null);

		assertTrue(camera.isFinishing());
		// Nothing else is started after a cancel.
		assertNull(next());
	}
}
