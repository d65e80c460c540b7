package com.zentenia.appphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;

import com.zentenia.views.FaceView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** J3: landmarks from the native stand-in, then a random preset drawn over the photo. */
public class DetectionTest extends EditorTestBase {

	@Test
	public void detectionShowsProgressThenDrawsARandomPreset() throws Exception {
		File photo = facePhoto();
		Intent intent = new Intent(app, FacialFeatureActivity.class);
		intent.putExtra(FacialFeatureActivity.INTENT_PARAM_URIS, new Uri[] { Uri.fromFile(photo) });
		ActivityController<FacialFeatureActivity> controller =
				Robolectric.buildActivity(FacialFeatureActivity.class, intent).setup();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(best.photo.apps.makeup.R.string.processing), shadowOf(progress).getMessage());

		waitForDetection(controller.get());
		FaceView faceView = controller.get().faceView;
		assertTrue(!progress.isShowing());
		// the stand-in lays the face out from the photo's size: point 28 at (300, 416 - 0.1 * 375)
		assertEquals(300f, faceView.facePoints[28].x, 1f);
		assertEquals(378.5f, faceView.facePoints[28].y, 1f);
		List<BeatyPattern> stack = field(controller.get(), "orderList");
		BeatyPattern look = stack.get(stack.size() - 1);
		assertTrue(look.lips > 0);
		assertTrue(faceView.isEnableChangeLips());
		assertNotNull(faceView.getHair().getDrawable());
		int before = facePixelAtLips(faceView, false);
		assertNotEquals(before, facePixelAtLips(faceView, true));
	}

	/** The view's pixel at the lip centre with lip recolouring off or on. */
	private int facePixelAtLips(FaceView faceView, boolean lips) {
		faceView.setEnableChangeLips(lips);
		FaceView.Img face = faceView.getFace();
		float x = (float) (faceView.facePoints[70].x * face.getRealScaleX()
				+ (faceView.getWidth() - face.getWidth() * face.getScaleX()) / 2);
		float y = (float) (faceView.facePoints[70].y * face.getRealScaleY() + face.getMinY());
		return render(faceView).getPixel((int) x, (int) y);
	}

	@Test
	public void unreadablePhotoGoesOnToChooseProcessing() throws Exception {
		File bad = new File(app.getExternalFilesDir(null), "bad.jpg");
		try (FileOutputStream out = new FileOutputStream(bad)) {
			out.write("not an image".getBytes());
		}
		FacialFeatureActivity activity = openEditor(bad).get();

		assertTrue(activity.isFinishing());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ChooseProcessingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(bad.getPath(), ((Uri) next.getParcelableArrayExtra("uris")[0]).getPath());
	}
}
