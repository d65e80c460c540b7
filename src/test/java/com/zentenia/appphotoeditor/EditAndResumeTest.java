/*
 * Follows a look through two round trips: out of the editor by the edit button to
 * ChooseProcessingActivity and back, and a pause and resume of the editor. The look is compared as
 * the list of FaceView fields read by look, plus the hair position array. Lip picking and the hair
 * drag reuse the helpers of UndoRedoTest and HairAndBlushTest.
 */
package com.zentenia.appphotoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.ImageView;

import best.photo.apps.makeup.R;

import com.zentenia.views.FaceView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/** The edit round trip and the look kept over a pause. */
public class EditAndResumeTest extends EditorTestBase {

	@Test
	public void editOpensChooseProcessingWhoseMakeupButtonBringsTheLookBack() throws Exception {
		File photo = facePhoto();
		final FacialFeatureActivity editor = openEditor(photo).get();
		// Lips item 3 and a dragged hair give the look a lips value and a moved hair to carry
		// over.
		UndoRedoTest.pickLips(editor, 3);
		editor.findViewById(R.id.ivHair).performClick();
		HairAndBlushTest.drag(editor.faceView);
		List<Object> look = look(editor.faceView);
		float[] hair = editor.faceView.getHairPosition();

		editor.findViewById(R.id.btnEdit).performClick();
		// The edit button's work ends with the editor finishing, so the looper runs until then.
		idleUntil(editor::isFinishing);
		Intent choose = shadowOf(app).getNextStartedActivity();
		File edited = new File(((Uri) choose.getParcelableArrayExtra("uris")[0]).getPath());
		// The edited copy is a new JPEG whose name starts with .facial; the original path and the
		// lips choice travel with it under uris_original and pattern.
		assertTrue(edited.getName(), edited.getName().matches("\\.facial.*\\.jpeg") && edited.exists());
		assertEquals(photo.getPath(), ((Uri) choose.getParcelableArrayExtra("uris_original")[0]).getPath());
		assertEquals(3, choose.getBundleExtra("pattern").getInt("lips"));

		ChooseProcessingActivity chooser = Robolectric.buildActivity(ChooseProcessingActivity.class, choose).setup().get();
		assertNotNull(((ImageView) chooser.findViewById(R.id.ivImage)).getDrawable());
		// The makeup button leads back to the editor on the original photo, not on the edited
		// copy.
		chooser.findViewById(R.id.btnMakeup).performClick();
		Intent back = shadowOf(app).getNextStartedActivity();
		assertEquals(FacialFeatureActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(photo.getPath(), ((Uri) back.getParcelableArrayExtra(FacialFeatureActivity.INTENT_PARAM_URIS)[0]).getPath());

		// Opening from the makeup button's intent must give back the same look, and the hair
		// position within 0.01.
		FaceView reopened = openEditor(back).get().faceView;
		assertEquals(look, look(reopened));
		assertArrayEquals(hair, reopened.getHairPosition(), 0.01f);
	}

	@Test
	public void pauseStoresTheLookAndResumeRestoresIt() throws Exception {
		ActivityController<FacialFeatureActivity> controller = openEditor(facePhoto());
		FacialFeatureActivity activity = controller.get();
		UndoRedoTest.pickLips(activity, 7);
		List<Object> look = look(activity.faceView);

		// Pausing writes the look into the saved_pattern preferences with needRestore set.
		controller.pause();
		SharedPreferences saved = app.getSharedPreferences("saved_pattern", 0);
		assertTrue(saved.getBoolean("needRestore", false));
		assertEquals(7, saved.getInt("lips", 0));

		// Resume runs detection again, so the test waits for it before reading the look.
		controller.resume();
		waitForDetection(activity);
		// lipsColor must be the colour of item 7, and the whole look as it was before the pause.
		assertEquals(UndoRedoTest.lipsColor(7), look(activity.faceView).get(0));
		assertEquals(look, look(activity.faceView));
	}

	/** What the face view draws: lip colour, brows, shadows, lashes and lash colour. */
	private static List<Object> look(FaceView faceView) {
		// Reads the FaceView fields by name, left side only; the right-side fields are not
		// compared.
		return Arrays.asList(field(faceView, "lipsColor"), field(faceView, "eyebrowsIdLeft"),
				field(faceView, "eyeshadowsIdLeft"), field(faceView, "eyelashesIdLeft"), field(faceView, "eyelashesColor"));
	}
}
