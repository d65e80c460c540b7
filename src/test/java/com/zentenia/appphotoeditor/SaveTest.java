/*
 * Checks the save button end to end. A save runs on the activity's executor and ends in a "Saved"
 * or "Error on saving" toast, so each test waits for the toast. A good save writes a JPEG the size
 * of the face view next to the source photo, logs the save ad, and inserts a MediaStore row under
 * DCIM. It copies the same bytes into that row's stream and broadcasts a media scan for the row.
 * Other tests check that the saved look is the one on screen at the tap, and that a folder that
 * can't be written gives no insert.
 */
package com.zentenia.appphotoeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import best.photo.apps.makeup.R;

import com.zentenia.core.Utils;
import com.zentenia.views.FaceView;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

/** Saving the edited photo. */
public class SaveTest extends EditorTestBase {

	@Test
	public void saveWritesTheViewAsJpegShowsTheAdAndCopiesItIntoMediaStore() throws Exception {
		File photo = facePhoto();
		FacialFeatureActivity activity = openEditor(photo).get();
		// Robolectric has no MediaStore provider; the stream stands in for the new row's file.
		ShadowContentResolver media = shadowOf(activity.getContentResolver());
		// The shadow resolver's first insert into the images table is expected to come back as
		// this row, so writes to it land in copy.
		Uri row = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		media.registerOutputStream(row, copy);

		activity.findViewById(R.id.btnSavePhoto).performClick();
		// Saving finishes off the main thread, so the checks wait for the toast.
		idleUntil(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));

		assertTrue(ShadowLog.getLogsForTag("UnityAds").stream().anyMatch(l -> l.msg.equals("show save")));
		// Exactly one new file in the photo folder, not counting the source photo.
		File[] saved = savedFiles(photo);
		assertEquals(1, saved.length);
		BitmapFactory.Options jpeg = new BitmapFactory.Options();
		// Reads only the header, enough for the mime type and size without decoding pixels.
		jpeg.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(saved[0].getPath(), jpeg);
		assertEquals("image/jpeg", jpeg.outMimeType);
		assertEquals(activity.faceView.getWidth(), jpeg.outWidth);
		assertEquals(activity.faceView.getHeight(), jpeg.outHeight);

		ContentValues values = media.getInsertStatements().get(0).getContentValues();
		assertEquals(Environment.DIRECTORY_DCIM + "/" + app.getString(R.string.photoFolder),
				values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
		// The MediaStore copy must match the written file byte for byte.
		assertArrayEquals(Files.readAllBytes(saved[0].toPath()), copy.toByteArray());
		// The scan broadcast must name the inserted row, not the file path.
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
				i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction()) && row.equals(i.getData())));
	}

	@Test
	public void theSavedPhotoIsTheLookShownWhenSaveWasTapped() throws Exception {
		File photo = facePhoto();
		FacialFeatureActivity activity = openEditor(photo).get();
		FaceView faceView = activity.faceView;
		UndoRedoTest.pickLips(activity, 3);
		// Snapshot of the lips-3 look, to compare with the saved file.
		Bitmap shown = render(faceView);
		// the worker is still busy with earlier work while the user goes on to other lips
		CountDownLatch busy = new CountDownLatch(1);
		((ExecutorService) field(activity, "executor")).execute(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		activity.findViewById(R.id.btnSavePhoto).performClick();
		// Changes the lips after the tap but before the save runs; the save must still hold the
		// earlier look.
		UndoRedoTest.pickLips(activity, 0);
		Bitmap changed = render(faceView);
		// Releases the worker; the queued save now runs.
		busy.countDown();
		idleUntil(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));

		Bitmap saved = BitmapFactory.decodeFile(savedFiles(photo)[0].getPath());
		FaceView.Img face = faceView.getFace();
		// Maps face point 70 into view pixels: the point times the real scale, plus half the room
		// left beside the scaled face. For example, a 1000-wide view with an 800-wide face at
		// scale 1 adds (1000 - 800) / 2 = 100.
		int x = (int) (faceView.facePoints[70].x * face.getRealScaleX() + (faceView.getWidth() - face.getWidth() * face.getScaleX()) / 2);
		// Vertically the face starts at getMinY, so no centring term is added.
		int y = (int) (faceView.facePoints[70].y * face.getRealScaleY() + face.getMinY());
		int got = saved.getPixel(x, y);
		// The saved pixel must be nearer the look at the tap than the look after it.
		assertTrue(distance(got, shown.getPixel(x, y)) < distance(got, changed.getPixel(x, y)));
	}

	@Test
	public void aSaveThatCannotBeWrittenSaysSoInsteadOfSaved() throws Exception {
		File photo = facePhoto();
		FacialFeatureActivity activity = openEditor(photo).get();
		// a file now stands where the photo folder was
		File folder = photo.getParentFile();
		// With a plain file where the folder was, the JPEG can't be written.
		assertTrue(photo.delete() && folder.delete() && folder.createNewFile());
		// Clears earlier toasts so the wait below sees only the save's own toast.
		ShadowToast.reset();

		activity.findViewById(R.id.btnSavePhoto).performClick();
		// Waits for any toast, since a failing save never shows "Saved".
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);

		assertEquals("Error on saving", ShadowToast.getTextOfLatestToast());
		// A failed write must not go on to insert a MediaStore row.
		assertTrue(shadowOf(activity.getContentResolver()).getInsertStatements().isEmpty());
	}

	private File[] savedFiles(File photo) {
		// Excludes the source photo, which sits in the same folder. File.listFiles returns null if
		// the path isn't a directory.
		return new File(Utils.getFolderPath(app, app.getString(R.string.photoFolder))).listFiles(f -> !f.equals(photo));
	}

	private static int distance(int a, int b) {
		// Sums the absolute red, green and blue differences and ignores alpha, giving 0 to 765.
		// For example, (255,0,0) against (250,10,0) gives 5 + 10 + 0 = 15.
		return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
				+ Math.abs(Color.blue(a) - Color.blue(b));
	}
}
