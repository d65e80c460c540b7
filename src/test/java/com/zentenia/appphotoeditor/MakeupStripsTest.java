/*
 * Opens the editor on a made face photo, opens one menu strip and picks items by clicking the
 * strip's child views, as a user would. Results are read from FaceView fields through state, from
 * the drawables of strip items, and from files the view writes while drawing. open sets the editor
 * and faceView fields, so each test that uses them calls it first.
 */
package com.zentenia.appphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import best.photo.apps.makeup.R;

import com.zentenia.views.FaceView;

import org.junit.Test;

import java.io.File;

/** The strips of the editor menu, picked as the user picks them. */
public class MakeupStripsTest extends EditorTestBase {
	private FacialFeatureActivity editor;
	private FaceView faceView;

	private void open(int menuButton) throws Exception {
		editor = openEditor(facePhoto()).get();
		faceView = editor.faceView;
		editor.findViewById(menuButton).performClick();
	}

	private View item(int strip, int index) {
		return ((ViewGroup) editor.findViewById(strip)).getChildAt(index);
	}

	private void pick(int strip, int index) {
		item(strip, index).performClick();
	}

	/**
	 * setProgress does not fire the stop callback, so the listener's onStopTrackingTouch is called
	 * directly to make the editor take the value.
	 */
	private void slide(int bar, int progress) {
		SeekBar sb = editor.findViewById(bar);
		sb.setProgress(progress);
		shadowOf(sb).getOnSeekBarChangeListener().onStopTrackingTouch(sb);
	}

	/**
	 * The cast to Integer fails if the field holds anything else.
	 */
	private int state(String name) {
		return (Integer) field(faceView, name);
	}

	/**
	 * The resource id the item's drawable was made from, which tells an on drawable from an off
	 * one.
	 */
	private int drawableOf(int strip, int index) {
		return shadowOf(((ImageView) item(strip, index)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void presetAppliesItsLookAndHighlightsIt() throws Exception {
		open(R.id.ivBeaty);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.scrollBeatyContainer).getVisibility());

		// Preset 0 is picked before GLAMUR, and afterwards item 0 must show its off drawable
		// again.
		pick(R.id.beatyContainer, 0);
		pick(R.id.beatyContainer, BeatyPattern.BEATY_PATTERN_GLAMUR);

		// The colour lists hold hex strings without a leading '#', hence the prefix before
		// parsing.
		assertEquals(Color.parseColor("#" + Colors.getLipsColors().get(11)), state("lipsColor"));
		assertEquals(R.drawable.eyebrow_4_left, state("eyebrowsIdLeft"));
		assertEquals(R.drawable.eyelash_1_left, state("eyelashesIdLeft"));
		assertEquals(R.drawable.eyeshadow_15_left, state("eyeshadowsIdLeft"));
		assertEquals(R.drawable.beaty_pattern_on_07, drawableOf(R.id.beatyContainer, 7));
		assertEquals(R.drawable.beaty_pattern_off_00, drawableOf(R.id.beatyContainer, 0));
		// The preset also puts the erase bar at 255 and the skin alpha with it.
		assertEquals(255, ((SeekBar) editor.findViewById(R.id.sbEyeBrowsErase)).getProgress());
		assertEquals(255f, faceView.getSkinAlpha(), 0f);
	}

	@Test
	public void eyeColourIsClonedIntoTheEyes() throws Exception {
		open(R.id.ivEye);
		File result = new File(app.getExternalFilesDir(null), "result_airpline_sky.jpg");
		// Point 38 is mapped from photo pixels to view pixels the same way as in DetectionTest.
		PointF eye = faceView.facePoints[38];
		FaceView.Img face = faceView.getFace();
		int x = (int) (eye.x * face.getRealScaleX() + (faceView.getWidth() - face.getWidth() * face.getScaleX()) / 2);
		int y = (int) (eye.y * face.getRealScaleY() + face.getMinY());

		// preset 0 takes the random lashes and shadows off the eye
		pick(R.id.beatyContainer, 0);
		pick(R.id.eyesContainer, 0);
		// result_airpline_sky.jpg is deleted after item 0 and must not come back on a plain
		// render; picking item 2 must write it.
		result.delete();
		int plain = render(faceView).getPixel(x, y);
		assertFalse(result.exists());

		pick(R.id.eyesContainer, 2);
		int coloured = render(faceView).getPixel(x, y);

		assertEquals(2, state("eyePosition"));
		assertTrue(result.isFile());
		// The channel changes at the eye are summed; above 60 counts as coloured.
		int change = Math.abs(Color.red(plain) - Color.red(coloured))
				+ Math.abs(Color.green(plain) - Color.green(coloured))
				+ Math.abs(Color.blue(plain) - Color.blue(coloured));
		assertTrue("eye pixel " + Integer.toHexString(plain) + " -> " + Integer.toHexString(coloured), change > 60);
	}

	@Test
	public void lipsStripRecoloursAndBarSetsStrength() throws Exception {
		open(R.id.ivLips);

		// Item 0 turns lip recolouring off; another item turns it on with that item's colour.
		pick(R.id.lipsContainer, 0);
		assertFalse(faceView.isEnableChangeLips());

		pick(R.id.lipsContainer, 23);
		assertTrue(faceView.isEnableChangeLips());
		assertEquals(Color.parseColor("#" + Colors.getLipsColors().get(23)), state("lipsColor"));

		// The bar's value becomes the lips alpha as it is.
		slide(R.id.sbLipsAlpha, 100);
		assertEquals(100f, faceView.getLipsAlpha(), 0f);
	}

	@Test
	public void lashShapeShowsColourStripAndNoneHidesIt() throws Exception {
		open(R.id.ivEyeLashes);
		View colours = editor.findViewById(R.id.scrollEyeLashesContainerColors);

		// Shape 5 sets the left lash and brings up the colour strip.
		pick(R.id.eyeLashesContainerShapes, 5);
		assertEquals(R.drawable.eyelash_5_left, state("eyelashesIdLeft"));
		assertEquals(View.VISIBLE, colours.getVisibility());

		pick(R.id.eyeLashesContainerColors, 3);
		assertEquals(Color.parseColor("#" + Colors.getEyeLashesColors().get(3)), state("eyelashesColor"));
		// Colour 0 gives black rather than the first entry of the list.
		pick(R.id.eyeLashesContainerColors, 0);
		assertEquals(Color.BLACK, state("eyelashesColor"));

		// Shape 0 clears both sides to 0 and hides the colour strip again.
		pick(R.id.eyeLashesContainerShapes, 0);
		assertEquals(0, state("eyelashesIdLeft"));
		assertEquals(0, state("eyelashesIdRight"));
		assertEquals(View.GONE, colours.getVisibility());
	}

	@Test
	public void browsAndEraseBarCoverTheOwnBrowWithBlurredSkin() throws Exception {
		open(R.id.ivEyeBrows);

		pick(R.id.eyeBrowsContainer, 4);
		// The erase bar at 200 becomes the skin alpha; eyebrow.png is deleted before render, so
		// the file read below comes from this draw.
		slide(R.id.sbEyeBrowsErase, 200);
		File patch = new File(app.getExternalFilesDir(null), "eyebrow.png");
		patch.delete();
		render(faceView);

		assertEquals(R.drawable.eyebrow_4_left, state("eyebrowsIdLeft"));
		assertEquals(200f, faceView.getSkinAlpha(), 0f);
		Bitmap skin = BitmapFactory.decodeFile(patch.getPath());
		// The patch has alpha 200 at its centre and is fully clear at its corner.
		assertEquals(200, Color.alpha(skin.getPixel(skin.getWidth() / 2, skin.getHeight() / 2)));
		assertEquals(0, Color.alpha(skin.getPixel(0, 0)));
	}

	@Test
	public void eyeShadowStripSetsAndRemovesShadows() throws Exception {
		open(R.id.ivEyeShadows);

		pick(R.id.eyeShadowsContainer, 6);
		assertEquals(R.drawable.eyeshadow_6_left, state("eyeshadowsIdLeft"));

		// Item 0 removes the shadows.
		pick(R.id.eyeShadowsContainer, 0);
		assertEquals(0, state("eyeshadowsIdLeft"));
	}

	@Test
	public void hairStripIsSortedByNumber() throws Exception {
		open(R.id.ivHair);

		// Child 10 must be mask 10, which holds only if the masks sort by number; sorted as text,
		// "10" would come right after "1".
		pick(R.id.masksContainer, 10);

		assertEquals("10", field(editor, "hairName"));
	}

	@Test
	public void unknownPresetGivesTheDefaults() {
		// -1 and 21 are treated as unknown here and must give the defaults.
		for (int index : new int[] { -1, 21 }) {
			BeatyPattern p = BeatyPattern.getBeatyByName(index);
			assertEquals(0, p.lips);
			assertEquals(0, p.hair);
			assertEquals(1, p.skinAlpha);
			assertEquals(-1, p.position);
		}
	}
}
