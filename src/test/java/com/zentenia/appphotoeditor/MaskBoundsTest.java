/*
 * Drives the mask bounds tool: sets the left, top, right and bottom seek bars, taps save, and
 * checks the first line logged under the "maskBounds" tag.
 */
package com.zentenia.appphotoeditor;

import static org.junit.Assert.assertEquals;

import android.widget.SeekBar;

import best.photo.apps.makeup.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The bounds tool logs the four bars with right and bottom offset. */
public class MaskBoundsTest extends EditorTestBase {

	@Test
	public void saveBoundsLogsTheBarsWithTheirOffsets() throws Exception {
		FacialFeatureActivity activity = openEditor(facePhoto()).get();
		((SeekBar) activity.findViewById(R.id.sbLeft)).setProgress(150);
		((SeekBar) activity.findViewById(R.id.sbTop)).setProgress(100);
		((SeekBar) activity.findViewById(R.id.sbRight)).setProgress(50);
		((SeekBar) activity.findViewById(R.id.sbBottom)).setProgress(80);
		activity.findViewById(R.id.btnSaveBounds).performClick();

		// Left and top are logged as set, but the expected text implies the right bar is logged as
		// progress plus 200 (50 → 250) and the bottom bar as progress plus 300 (80 → 380).
		assertEquals("maskBounds == 150;100;250;380", ShadowLog.getLogsForTag("maskBounds").get(0).msg);
	}
}
