package com.zentenia.appphotoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import com.zentenia.core.Utils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * Shared steps of the editor tests: the bundled assets put in place by SplashActivity, a face
 * photo made here, the editor opened on it and the main looper run until its work is done.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class EditorTestBase {
	protected Application app;

	@Before
	public void setUpApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// FileProvider keeps the paths of the first context it saw; each test has new folders.
		((HashMap<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
		Robolectric.buildActivity(SplashActivity.class).setup();
		shadowOf(app).clearNextStartedActivities();
		ShadowLog.clear();
	}

	/**
	 * A 600 x 800 JPEG in the photo folder: a skin-coloured face with eyes, brows and lips where
	 * the landmark stand-in places them.
	 */
	protected File facePhoto() throws Exception {
		int w = 600, h = 800;
		float cx = w / 2f, cy = 0.52f * h, fw = Math.min(0.5f * w, 0.6f * h), fh = 1.25f * fw;
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		c.drawColor(Color.rgb(120, 170, 210));
		p.setColor(Color.rgb(232, 190, 160));
		c.drawOval(new RectF(cx - fw / 2, cy - fh / 2, cx + fw / 2, cy + fh / 2), p);
		for (int s = -1; s <= 1; s += 2) {
			float ex = cx + s * 0.21f * fw, ey = cy - 0.125f * fh;
			p.setColor(Color.WHITE);
			c.drawOval(new RectF(ex - 0.1f * fw, ey - 0.04f * fh, ex + 0.1f * fw, ey + 0.04f * fh), p);
			p.setColor(Color.rgb(90, 60, 40));
			c.drawCircle(ex, ey, 10, p);
			c.drawRect(ex - 0.125f * fw, cy - 0.25f * fh, ex + 0.125f * fw, cy - 0.25f * fh + 8, p);
		}
		p.setColor(Color.rgb(200, 120, 120));
		c.drawOval(new RectF(cx - 0.15f * fw, cy + 0.2f * fh, cx + 0.15f * fw, cy + 0.31f * fh), p);
		File file = new File(Utils.getFullFileName(app, app.getString(best.photo.apps.makeup.R.string.photoFolder), "jpg"));
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file;
	}

	/** The editor as CameraPreviewActivity opens it, run until detection has drawn its look. */
	protected ActivityController<FacialFeatureActivity> openEditor(File photo) throws Exception {
		Intent intent = new Intent(app, FacialFeatureActivity.class);
		intent.putExtra(FacialFeatureActivity.INTENT_PARAM_URIS, new Uri[] { Uri.fromFile(photo) });
		return openEditor(intent);
	}

	protected ActivityController<FacialFeatureActivity> openEditor(Intent intent) throws Exception {
		final ActivityController<FacialFeatureActivity> controller =
				Robolectric.buildActivity(FacialFeatureActivity.class, intent).setup();
		waitForDetection(controller.get());
		return controller;
	}

	/** Detection is running while the progress dialog field is set. */
	protected void waitForDetection(final FacialFeatureActivity activity) throws Exception {
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ReflectionHelpers.getField(activity, "pd") == null;
			}
		});
	}

	/** Runs the main looper, letting the app's worker thread go on, until done is true. */
	protected static void idleUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 1600; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}

	/** The view drawn into a new bitmap of its size. */
	protected static Bitmap render(View view) {
		Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(b));
		return b;
	}

	@SuppressWarnings("unchecked")
	protected static <T> T field(Object owner, String name) {
		return (T) ReflectionHelpers.getField(owner, name);
	}
}
