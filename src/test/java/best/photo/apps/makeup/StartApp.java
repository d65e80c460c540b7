package best.photo.apps.makeup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.zentenia.appphotoeditor.FacialFeatureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Starts the app as a user would, with Robolectric as its host:
 * {@code mvn -q test -Dtest=StartApp -Dphoto=path/to/face.jpg}. It launches StartActivity,
 * follows every activity started after it, plays the camera app with the given photo, waits for
 * the editor to draw its look and writes the screen to target/screen.png. Not a test: its name
 * keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		String photo = System.getProperty("photo");
		if (photo == null) {
			throw new IllegalArgumentException("Give the photo with -Dphoto=path/to/face.jpg");
		}
		Application app = RuntimeEnvironment.getApplication();
		Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (MediaStore.ACTION_IMAGE_CAPTURE.equals(next.getAction())) {
				// the camera app: the photo goes into EXTRA_OUTPUT
				Uri output = next.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
					Files.copy(new File(photo).toPath(), out);
				}
				shadowOf(activity).receiveResult(next, Activity.RESULT_OK, null);
				continue;
			}
			System.out.println("started " + next.getComponent().getClassName());
			activity = Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			if (activity instanceof FacialFeatureActivity) {
				waitForLook((FacialFeatureActivity) activity);
			}
		}
		System.out.println("on screen: " + activity.getClass().getName());
		View root = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		File out = new File("target/screen.png");
		try (FileOutputStream stream = new FileOutputStream(out)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("wrote " + out.getAbsolutePath());
	}

	/** Runs the main looper until detection has handed on the photo or a look stands. */
	private static void waitForLook(FacialFeatureActivity activity) throws InterruptedException {
		for (int i = 0; i < 600 && !activity.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (activity.faceView.getHair() != null && activity.faceView.getHair().getDrawable() != null) {
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			Thread.sleep(50);
		}
	}
}
