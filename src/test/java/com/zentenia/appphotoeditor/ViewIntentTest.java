/*
 * Opens the editor from view intents. A file uri for a JPEG must resolve to the editor and load
 * that file as the face, with a non-empty orderList. A file-provider content uri gives no file
 * path, so the editor finishes and starts ChooseProcessingActivity.
 */
package com.zentenia.appphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.core.content.FileProvider;

import org.junit.Test;

import java.io.File;
import java.util.List;

/** A photo opened from another app. */
public class ViewIntentTest extends EditorTestBase {

	@Test
	public void viewIntentOpensTheEditorOnTheImage() throws Exception {
		File photo = facePhoto();
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(photo), "image/jpeg");
		// The manifest must route a view of an image/jpeg file to the editor first.
		List<ResolveInfo> handlers = app.getPackageManager().queryIntentActivities(view, 0);
		assertEquals(FacialFeatureActivity.class.getName(), handlers.get(0).activityInfo.name);

		// Sets the resolved class so the intent starts the editor directly.
		FacialFeatureActivity editor = openEditor(view.setClassName(app, handlers.get(0).activityInfo.name)).get();

		// The source file path is kept as the first original file name.
		assertEquals(photo.getPath(), editor.originalFileNames.get(0));
		assertNotNull(editor.faceView.getFace().getDrawable());
		// orderList must be non-empty after the photo loads.
		assertFalse(((List<?>) field(editor, "orderList")).isEmpty());
	}

	@Test
	public void aContentUriWithoutAFilePathGoesOnToChooseProcessing() throws Exception {
		// the app's own FileProvider answers a query with no file path column
		Uri content = FileProvider.getUriForFile(app, "best.photo.apps.makeup.genericfileprovider", facePhoto());
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(content, "image/jpeg");

		FacialFeatureActivity editor = openEditor(view.setClass(app, FacialFeatureActivity.class)).get();

		// The editor gives up on the uri and hands off to ChooseProcessingActivity.
		assertTrue(editor.isFinishing());
		assertEquals(ChooseProcessingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
