/*
 * Checks face detection in the editor: the progress dialog while it runs, the landmarks it sets on
 * FaceView, the random look it draws, and two cases around it, an unreadable file and a photo
 * carrying an EXIF rotation tag. Editor runs go through EditorTestBase, whose waitForDetection
 * runs the main looper until the activity's pd field is cleared; facePixelAtLips and render read
 * the drawn result back as pixels.
 */
package com.zentenia.appphotoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

import com.zentenia.core.Utils;
import com.zentenia.views.FaceView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

/** Landmarks from the native stand-in, then a random preset drawn over the photo. */
public class DetectionTest extends EditorTestBase {

	@Test
	public void detectionShowsProgressThenDrawsARandomPreset() throws Exception {
		File photo = facePhoto();
		Intent intent = new Intent(app, FacialFeatureActivity.class);
		intent.putExtra(FacialFeatureActivity.INTENT_PARAM_URIS, new Uri[] { Uri.fromFile(photo) });
		ActivityController<FacialFeatureActivity> controller =
				Robolectric.buildActivity(FacialFeatureActivity.class, intent).setup();
		// The dialog is read right after setup, before the looper is idled, while detection is
		// still running.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(best.photo.apps.makeup.R.string.processing), shadowOf(progress).getMessage());

		waitForDetection(controller.get());
		FaceView faceView = controller.get().faceView;
		assertTrue(!progress.isShowing());
		// the stand-in lays the face out from the photo's size: point 28 at (300, 416 - 0.1 * 375)
		assertEquals(300f, faceView.facePoints[28].x, 1f);
		assertEquals(378.5f, faceView.facePoints[28].y, 1f);
		// orderList is read by reflection; its last entry is taken as the look now applied.
		List<BeatyPattern> stack = field(controller.get(), "orderList");
		BeatyPattern look = stack.get(stack.size() - 1);
		assertTrue(look.lips > 0);
		assertTrue(faceView.isEnableChangeLips());
		assertNotNull(faceView.getHair().getDrawable());
		// The same pixel drawn with lip recolouring off and then on must differ, so the lips
		// colour reaches point 70.
		int before = facePixelAtLips(faceView, false);
		assertNotEquals(before, facePixelAtLips(faceView, true));
	}

	/** The view's pixel at the lip centre with lip recolouring off or on. */
	private int facePixelAtLips(FaceView faceView, boolean lips) {
		faceView.setEnableChangeLips(lips);
		FaceView.Img face = faceView.getFace();
		// Maps a face point from photo pixels to view pixels: x by the real scale plus half the
		// margin left when the scaled face is centred across the view, y by the real scale plus
		// the face's top edge.
		float x = (float) (faceView.facePoints[70].x * face.getRealScaleX()
				+ (faceView.getWidth() - face.getWidth() * face.getScaleX()) / 2);
		float y = (float) (faceView.facePoints[70].y * face.getRealScaleY() + face.getMinY());
		// render draws the whole view afresh, so the pixel reflects the lips flag just set.
		return render(faceView).getPixel((int) x, (int) y);
	}

	@Test
	public void unreadablePhotoGoesOnToChooseProcessing() throws Exception {
		// A file of plain text bytes, which cannot decode as an image.
		File bad = new File(app.getExternalFilesDir(null), "bad.jpg");
		try (FileOutputStream out = new FileOutputStream(bad)) {
			out.write("not an image".getBytes());
		}
		FacialFeatureActivity activity = openEditor(bad).get();

		// The editor gives up on the photo: it finishes and starts ChooseProcessingActivity with
		// the same file under uris.
		assertTrue(activity.isFinishing());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ChooseProcessingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(bad.getPath(), ((Uri) next.getParcelableArrayExtra("uris")[0]).getPath());
	}

	@Test
	public void aPhotoTaggedAsTurnedIsLeftAsItWasAndShownAtOneScale() throws Exception {
		// the face photo stored on its side, with the tag that turns it upright
		File photo = facePhoto();
		// The upright photo is decoded, then the same file is overwritten with the copy
		// rotateBitmap turns by 270.
		Bitmap upright = BitmapFactory.decodeFile(photo.getPath());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Utils.rotateBitmap(upright, 270).compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		ExifInterface exif = new ExifInterface(photo.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		// The exact bytes are kept so the test can prove the editor leaves the file untouched.
		byte[] taken = Files.readAllBytes(photo.toPath());

		FaceView faceView = openEditor(photo).get().faceView;

		// The file is unchanged, yet the landmarks match the upright photo, so the turn comes from
		// the tag alone.
		assertArrayEquals(taken, Files.readAllBytes(photo.toPath()));
		assertEquals(300f, faceView.facePoints[28].x, 1f);
		assertEquals(378.5f, faceView.facePoints[28].y, 1f);
		// as Initialize adds it: the turned photo keeps its aspect on screen
		faceView.addFace(photo.getPath(), 90);
		// The tolerance of 1e-6 allows only float rounding between the two scales.
		assertEquals(faceView.getFace().getRealScaleX(), faceView.getFace().getRealScaleY(), 1e-6);
	}

	@Test
	public void theFaceViewDrawsBeforeAnyFaceIsAdded() {
		// A view laid out at 400 x 600 with no face: drawing it must not fail, and the centre
		// pixel stays 0, fully transparent.
		FaceView faceView = new FaceView(app);
		faceView.layout(0, 0, 400, 600);

		assertEquals(0, render(faceView).getPixel(200, 300));
	}
}
