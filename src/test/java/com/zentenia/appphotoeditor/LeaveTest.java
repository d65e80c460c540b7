/*
 * Checks both ways out of the editor: the on-screen back button asks the exit question, and
 * hardware back first closes an open strip. Either way ends with CameraPreviewActivity started and
 * the editor finishing, as assertCameraOpenedInstead checks.
 */
package com.zentenia.appphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import best.photo.apps.makeup.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Leaving the editor. */
public class LeaveTest extends EditorTestBase {

	@Test
	public void backButtonAsksAndConfirmingOpensTheCamera() throws Exception {
		FacialFeatureActivity activity = openEditor(facePhoto()).get();

		activity.findViewById(R.id.processing_back).performClick();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.exit_question), shadowOf(question).getMessage());
		// Confirming runs the exit action; idling the looper lets it start the next activity.
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertCameraOpenedInstead(activity);
	}

	@Test
	public void hardwareBackClosesTheOpenStripFirstThenOpensTheCamera() throws Exception {
		FacialFeatureActivity activity = openEditor(facePhoto()).get();
		View lips = activity.findViewById(R.id.scrollLipsContainer);
		activity.findViewById(R.id.ivLips).performClick();
		assertEquals(View.VISIBLE, lips.getVisibility());

		// onKeyDown returns false here, and this first back only hides the lips strip and shows
		// the menu again, starting nothing and not finishing.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertNotEquals(View.VISIBLE, lips.getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollMenuContainer).getVisibility());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(activity.isFinishing());

		// With no strip open, back now leaves for the camera.
		activity.onBackPressed();
		assertCameraOpenedInstead(activity);
	}

	private void assertCameraOpenedInstead(FacialFeatureActivity activity) {
		// getNextStartedActivity takes the intent off the queue, so each leave can be checked
		// once.
		assertEquals(CameraPreviewActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
