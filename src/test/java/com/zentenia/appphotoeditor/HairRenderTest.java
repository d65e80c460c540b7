/*
 * Checks the full-size render path: SaveService draws a hair mask into a copy of the photo and
 * starts ChooseProcessingActivity on it, and ImageProcessing reports an undecodable input through
 * its callback on the main thread. The pixel check counts pixels that both moved away from the
 * photo and came close to the mask's most opaque colour.
 */
package com.zentenia.appphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.zentenia.core.ImageProcessing;
import com.zentenia.core.ProcessingCallback;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The full-size hair render through the preset pipeline. */
public class HairRenderTest extends EditorTestBase {

	@Test
	public void saveServiceDrawsTheHairIntoAFullSizeCopyAndOpensIt() throws Exception {
		File photo = facePhoto();
		FacialFeatureActivity activity = openEditor(photo).get();
		String mask = app.getExternalFilesDir(null) + "/assets/sd/masks/5.png";
		File out = new File(app.getExternalFilesDir(null), "hair.jpg");

		// saveImage works off the main thread; the test idles until an activity start appears,
		// peeking so the intent stays queued for the next line.
		new SaveService(activity, mask).saveImage(photo.getPath(), out.getPath());
		idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ChooseProcessingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(out.getPath(), ((Uri) next.getParcelableArrayExtra("uris")[0]).getPath());
		Bitmap in = BitmapFactory.decodeFile(photo.getPath()), drawn = BitmapFactory.decodeFile(out.getPath());
		// The copy keeps the photo's full width and height.
		assertEquals(in.getWidth(), drawn.getWidth());
		assertEquals(in.getHeight(), drawn.getHeight());
		// hair is the mask pixel with the highest alpha, taken as the colour the drawn hair should
		// carry.
		int hair = mostOpaquePixel(BitmapFactory.decodeFile(mask)), hairPixels = 0;
		for (int y = 0; y < in.getHeight(); y++) {
			for (int x = 0; x < in.getWidth(); x++) {
				int now = drawn.getPixel(x, y);
				// A pixel counts as hair when it moved more than 60 from the photo and lies within
				// 30 of that colour, as sums over red, green and blue.
				if (distance(in.getPixel(x, y), now) > 60 && distance(now, hair) < 30) {
					hairPixels++;
				}
			}
		}
		// More than one pixel in 50 must be hair: for 600 x 800 that is over 9600.
		assertTrue("hair pixels " + hairPixels, hairPixels > in.getWidth() * in.getHeight() / 50);
		// The corner pixel (2, 2) must stay close to the photo, so the whole picture was not
		// repainted.
		assertTrue(distance(in.getPixel(2, 2), drawn.getPixel(2, 2)) < 15);
	}

	@Test
	public void undecodableInputEndsInOnFailOnTheMainThread() throws Exception {
		File bad = new File(app.getExternalFilesDir(null), "bad.jpg");
		Files.write(bad.toPath(), "not an image".getBytes());
		File out = new File(app.getExternalFilesDir(null), "out.jpg");
		List<String> calls = new ArrayList<>();
		// A dynamic proxy records each callback method name, with " off main" added when it ran on
		// another thread.
		ProcessingCallback callback = (ProcessingCallback) Proxy.newProxyInstance(
				ProcessingCallback.class.getClassLoader(), new Class<?>[] { ProcessingCallback.class },
				(proxy, method, args) -> {
					calls.add(method.getName() + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off main"));
					return null;
				});

		// An empty preset list and a file that will not decode.
		new ImageProcessing(app, "{\"presets\":[]}", 600, 800, callback)
				.processPictureAsync(List.of(bad.getPath()), out.getPath());
		// Idles until a second call arrives; the run must be exactly onStart then onFail, both on
		// main, and leave no output file.
		idleUntil(() -> calls.size() > 1);

		assertEquals(List.of("onStart", "onFail"), calls);
		assertFalse(out.exists());
	}

	private static int mostOpaquePixel(Bitmap b) {
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		int best = 0;
		for (int p : pixels) {
			// The alpha bytes are compared unsigned through >>> 24; on ties the first such pixel
			// is kept.
			if ((p >>> 24) > (best >>> 24)) {
				best = p;
			}
		}
		return best;
	}

	private static int distance(int a, int b) {
		int d = 0;
		// Sums the absolute differences of blue, green and red, leaving alpha out, so the result
		// runs from 0 to 765.
		for (int shift = 0; shift < 24; shift += 8) {
			d += Math.abs((a >> shift & 255) - (b >> shift & 255));
		}
		return d;
	}
}
