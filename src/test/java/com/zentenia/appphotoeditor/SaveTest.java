package com.zentenia.appphotoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import best.photo.apps.makeup.R;

import com.zentenia.core.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

/** J14 */
public class SaveTest extends EditorTestBase {

	@Test
	public void saveWritesTheViewAsJpegShowsTheAdAndCopiesItIntoMediaStore() throws Exception {
		File photo = facePhoto();
		FacialFeatureActivity activity = openEditor(photo).get();
		// Robolectric has no MediaStore provider; the stream stands in for the new row's file.
		ShadowContentResolver media = shadowOf(activity.getContentResolver());
		Uri row = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		media.registerOutputStream(row, copy);

		activity.findViewById(R.id.btnSavePhoto).performClick();
		idleUntil(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));

		assertTrue(ShadowLog.getLogsForTag("UnityAds").stream().anyMatch(l -> l.msg.equals("show save")));
		File[] saved = new File(Utils.getFolderPath(app, app.getString(R.string.photoFolder)))
				.listFiles(f -> !f.equals(photo));
		assertEquals(1, saved.length);
		BitmapFactory.Options jpeg = new BitmapFactory.Options();
		jpeg.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(saved[0].getPath(), jpeg);
		assertEquals("image/jpeg", jpeg.outMimeType);
		assertEquals(activity.faceView.getWidth(), jpeg.outWidth);
		assertEquals(activity.faceView.getHeight(), jpeg.outHeight);

		ContentValues values = media.getInsertStatements().get(0).getContentValues();
		assertEquals(Environment.DIRECTORY_DCIM + "/" + app.getString(R.string.photoFolder),
				values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
		assertArrayEquals(Files.readAllBytes(saved[0].toPath()), copy.toByteArray());
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
				i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && row.equals(i.getData())));
	}
}
