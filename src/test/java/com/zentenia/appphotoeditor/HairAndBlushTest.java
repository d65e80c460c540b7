/*
 * Drives the hair and blush layers of FaceView with clicks on the editor strips and with touch
 * events built by touch. A drag of 30 right and 40 down must shift only the active layer, and a
 * two-finger gesture scales and turns the hair. shows compares a layer's bitmap with the asset
 * file under assets/sd in the external files folder.
 */
package com.zentenia.appphotoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import best.photo.apps.makeup.R;

import com.zentenia.views.FaceView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The hair and blush strips, and moving those layers by touch. */
public class HairAndBlushTest extends EditorTestBase {

	@Test
	public void hairStripChangesTheHairAndTouchMovesScalesAndTurnsIt() throws Exception {
		FacialFeatureActivity activity = openEditor(facePhoto()).get();
		FaceView faceView = activity.faceView;
		activity.findViewById(R.id.ivHair).performClick();
		// Opening the hair strip shows a hint toast and makes the strip's scroll container
		// visible.
		assertEquals("Resize and rotate the hairstyle by touch", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollMasksContainer).getVisibility());

		((ViewGroup) activity.findViewById(R.id.masksContainer)).getChildAt(5).performClick();
		// Child 5 of the strip must pick mask 5, so hairName holds "5" and the layer shows
		// masks/5.png.
		assertEquals("5", field(activity, "hairName"));
		assertTrue(shows(faceView.getHair(), "masks/5.png"));

		// As the checks below use it, index 0 and 1 of the position follow a drag, index 2 the
		// scale and index 4 the angle.
		float[] start = faceView.getHairPosition();
		drag(faceView);
		float[] moved = faceView.getHairPosition();
		// drag goes from (100, 100) to (130, 140), so x grows by 30 and y by 40.
		assertEquals(start[0] + 30, moved[0], 0.01f);
		assertEquals(start[1] + 40, moved[1], 0.01f);

		// Two fingers 100 apart on one line; moving them to 200 apart about the same centre
		// doubles the scale at index 2.
		touch(faceView, MotionEvent.ACTION_DOWN, 100, 150);
		touch(faceView, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 150, 200, 150);
		touch(faceView, MotionEvent.ACTION_MOVE, 50, 150, 250, 150);
		float[] scaled = faceView.getHairPosition();
		assertEquals(2 * moved[2], scaled[2], 0.01f);
		// The pair turns from horizontal to vertical about the same centre (150, 150) at the same
		// spacing, adding a quarter turn, PI / 2, while x stays at its dragged value.
		touch(faceView, MotionEvent.ACTION_MOVE, 150, 50, 150, 250);
		assertEquals(scaled[4] + Math.PI / 2, faceView.getHairPosition()[4], 0.01f);
		assertEquals(moved[0], faceView.getHairPosition()[0], 0.01f);
	}

	@Test
	public void blushStripChangesTheBlushAndADragMovesOnlyIt() throws Exception {
		FacialFeatureActivity activity = openEditor(facePhoto()).get();
		FaceView faceView = activity.faceView;
		activity.findViewById(R.id.ivBlush).performClick();
		((ViewGroup) activity.findViewById(R.id.blushesContainer)).getChildAt(3).performClick();
		assertTrue(shows(faceView.getBlush(), "blushes/3.png"));

		// Both positions are read before the drag so the hair can be proved untouched with zero
		// tolerance.
		float[] hair = faceView.getHairPosition();
		float[] blush = faceView.getBlushPosition();
		drag(faceView);
		assertEquals(blush[0] + 30, faceView.getBlushPosition()[0], 0.01f);
		assertEquals(blush[1] + 40, faceView.getBlushPosition()[1], 0.01f);
		assertArrayEquals(hair, faceView.getHairPosition(), 0f);
	}

	@Test
	public void aBlushCanBePlacedBeforeAnyHair() throws Exception {
		// A bare FaceView with a face but no hair ever set, to show changeBlush needs no hair
		// layer.
		FaceView faceView = new FaceView(app);
		faceView.layout(0, 0, 400, 600);
		faceView.addFace(facePhoto().getPath(), 0);

		// The blush is loaded from its asset file into a rect in view pixels.
		faceView.changeBlush(new File(app.getExternalFilesDir(null), "assets/sd/blushes/3.png").getPath(), new RectF(347, 300, 500, 520));

		assertTrue(shows(faceView.getBlush(), "blushes/3.png"));
	}

	private boolean shows(FaceView.Img layer, String asset) {
		// The expected bitmap is decoded fresh from disk; sameAs compares size, config and every
		// pixel.
		Bitmap expected = BitmapFactory.decodeFile(new File(app.getExternalFilesDir(null), "assets/sd/" + asset).getPath());
		return ((BitmapDrawable) layer.getDrawable()).getBitmap().sameAs(expected);
	}

	/**
	 * One finger down at (100, 100), moved and lifted at (130, 140); EditAndResumeTest uses it
	 * too.
	 */
	static void drag(FaceView faceView) {
		touch(faceView, MotionEvent.ACTION_DOWN, 100, 100);
		touch(faceView, MotionEvent.ACTION_MOVE, 130, 140);
		touch(faceView, MotionEvent.ACTION_UP, 130, 140);
	}

	/** Sends one event with a pointer at each x, y pair. */
	static void touch(View view, int action, float... xy) {
		// Each x, y pair becomes one pointer with id equal to its index, which is what the pointer
		// index in an ACTION_POINTER_DOWN refers to.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		// Times are 0 and the precisions 1; the event goes through dispatchTouchEvent as a real
		// touch would.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
