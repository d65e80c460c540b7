/*
 * Checks undo, redo and revert through lip picks. Undo and redo move the face view's lips colour
 * along the picks, and a new pick after an undo drops what redo had. Redo is invisible when there
 * is nothing to redo. Revert clears lips, every eye strip, and the hair, brings the menu back and
 * hides undo and redo. The helpers pickLips and lipsColor are also used by SaveTest.
 */
package com.zentenia.appphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import best.photo.apps.makeup.R;

import com.zentenia.views.FaceView;

import org.junit.Test;

/** Undo / redo through the picks, and revert. */
public class UndoRedoTest extends EditorTestBase {

	@Test
	public void undoGoesBackAPickAndRedoForward() throws Exception {
		FacialFeatureActivity activity = openEditor(facePhoto()).get();
		pickLips(activity, 3);
		pickLips(activity, 5);

		// Two picks, one undo: back to the colour of item 3.
		click(activity, R.id.btnUndo);
		assertEquals(lipsColor(3), (int) field(activity.faceView, "lipsColor"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnRedo).getVisibility());

		click(activity, R.id.btnRedo);
		assertEquals(lipsColor(5), (int) field(activity.faceView, "lipsColor"));
		// At the newest pick redo hides again.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnRedo).getVisibility());
	}

	@Test
	public void aNewPickAfterUndoClearsRedo() throws Exception {
		FacialFeatureActivity activity = openEditor(facePhoto()).get();
		pickLips(activity, 3);
		click(activity, R.id.btnUndo);
		pickLips(activity, 5);

		// The pick after undo dropped the redo step.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnRedo).getVisibility());
		click(activity, R.id.btnRedo);
		// Redo, hidden and with nothing to redo, leaves the lips at item 5.
		assertEquals(lipsColor(5), (int) field(activity.faceView, "lipsColor"));
	}

	@Test
	public void revertResetsEveryStripAndHidesUndoRedo() throws Exception {
		FacialFeatureActivity activity = openEditor(facePhoto()).get();
		pickLips(activity, 3);
		click(activity, R.id.btnUndo);
		// Hair is picked too, so revert has it to clear.
		click(activity, R.id.ivHair);

		click(activity, R.id.imgRevert);
		FaceView faceView = activity.faceView;
		assertFalse(faceView.isEnableChangeLips());
		// Each eye strip's id field must be back to 0.
		for (String id : new String[] { "eyelashesIdLeft", "eyelashesIdRight", "eyebrowsIdLeft",
				"eyebrowsIdRight", "eyeshadowsIdLeft", "eyeshadowsIdRight" }) {
			assertEquals(id, 0, (int) field(faceView, id));
		}
		assertNull(faceView.getHair());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollMenuContainer).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.scrollMasksContainer).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnUndo).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnRedo).getVisibility());
		// Revert leaves nothing to redo: the lips stay off after a redo tap.
		click(activity, R.id.btnRedo);
		assertFalse(faceView.isEnableChangeLips());
	}

	static void pickLips(FacialFeatureActivity activity, int item) {
		((ViewGroup) activity.findViewById(R.id.lipsContainer)).getChildAt(item).performClick();
	}

	static int lipsColor(int item) {
		// The colour list holds hex digits without '#', so one is prefixed for parseColor. For
		// example, "FF0000" becomes "#FF0000", which parses to 0xFFFF0000.
		return Color.parseColor("#" + Colors.getLipsColors().get(item));
	}

	private static void click(FacialFeatureActivity activity, int id) {
		// Taps the view with this id in the activity.
		activity.findViewById(id).performClick();
	}
}
