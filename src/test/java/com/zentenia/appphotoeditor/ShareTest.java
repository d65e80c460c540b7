/*
 * Taps share and checks that exactly one "show share" ad is logged. It also checks that a send
 * intent carries a content uri from the app's file provider. That uri, read back through the
 * resolver, must decode to a JPEG the size of the face view.
 */
package com.zentenia.appphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import best.photo.apps.makeup.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.util.List;
import java.util.stream.Collectors;

/** Sharing the edited photo. */
public class ShareTest extends EditorTestBase {

	@Test
	public void shareShowsTheAdThenSendsTheJpegThroughTheFileProvider() throws Exception {
		FacialFeatureActivity activity = openEditor(facePhoto()).get();
		// Drops the logs left by opening the editor, so only the share's ad logs are counted.
		ShadowLog.clear();

		activity.findViewById(R.id.processing_share).performClick();
		// peek leaves the intent queued, so getNextStartedActivity below still finds it.
		idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);

		List<String> ads = ShadowLog.getLogsForTag("UnityAds").stream().map(l -> l.msg).collect(Collectors.toList());
		// Exactly one ad log: the share must not show a second ad or any other.
		assertEquals(List.of("show share"), ads);
		Intent send = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
		assertEquals("content", stream.getScheme());
		assertEquals("best.photo.apps.makeup.genericfileprovider", stream.getAuthority());
		Bitmap shared;
		// Reads through the resolver, as a receiving app would, rather than by file path.
		try (InputStream in = app.getContentResolver().openInputStream(stream)) {
			shared = BitmapFactory.decodeStream(in);
		}
		// The shared bitmap has the face view's size.
		assertEquals(activity.faceView.getWidth(), shared.getWidth());
		assertEquals(activity.faceView.getHeight(), shared.getHeight());
	}
}
