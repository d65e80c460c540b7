/*
 * Checks when the rating prompt appears by running only the editor's onCreate over and over on one
 * photo. The third start must show the "like" question, and its positive button must start a store
 * page view for the app's package. Three later starts must not build another dialog. The start
 * count outlives each activity instance, so one test method covers the whole sequence.
 */
package com.zentenia.appphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import best.photo.apps.makeup.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The rate-us dialog and the store page it opens. */
public class RateUsTest extends EditorTestBase {

	@Test
	public void thirdStartAsksForARatingThatOpensTheStorePageAndIsNotAskedAgain() throws Exception {
		File photo = facePhoto();
		start(photo);
		start(photo);
		// Two starts are not enough: no alert dialog has been built yet.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		start(photo);
		AlertDialog like = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.like_question), shadowOf(like).getMessage());
		like.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the click left queued on the main looper, so the started activity can be
		// read next.
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=best.photo.apps.makeup"), store.getData());

		// More starts after the answer must not ask again.
		for (int i = 0; i < 3; i++) {
			start(photo);
		}
		// assertSame, not just non-null: the latest dialog is still the one answered above, so
		// none was built since.
		assertSame(like, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** The editor's onCreate, where it counts the start. */
	private void start(File photo) {
		Intent intent = new Intent(app, FacialFeatureActivity.class);
		intent.putExtra(FacialFeatureActivity.INTENT_PARAM_URIS, new Uri[] { Uri.fromFile(photo) });
		// create() runs only onCreate, and each call builds a fresh activity, so each start counts
		// once.
		Robolectric.buildActivity(FacialFeatureActivity.class, intent).create();
	}
}
