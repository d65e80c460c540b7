/*
 * Composites a face photo with makeup layers and draws them on screen, guided by 77 landmark
 * points given in the photo's own pixel coordinates. addFace loads the photo into the Img face,
 * which fits it to the view and reports its on-screen size. addHair and addBlush fill facePoints
 * and faceBounds before they load their layer, because Img.load reads those fields and the loaded
 * face. Setters store colors, resource ids and flags, then invalidate. draw() paints the layers in
 * a fixed order, and each feature helper maps landmark coordinates to the screen as
 * x*getRealScaleX()+br_dx and y*getRealScaleY()+face.getMinY(). Several helpers pass work to
 * ImageProcessing through files in the external files directory, and MultiTouchController drags
 * the hair or blush layer depending on mode.
 */
package com.zentenia.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import best.photo.apps.makeup.R;

import com.zentenia.core.Image2;
import com.zentenia.core.ImageProcessing;
import com.zentenia.core.Utils;
import com.zentenia.core.filters.HsvFilter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.metalev.multitouch.controller.MultiTouchController;
import org.metalev.multitouch.controller.MultiTouchController.MultiTouchObjectCanvas;
import org.metalev.multitouch.controller.MultiTouchController.PointInfo;
import org.metalev.multitouch.controller.MultiTouchController.PositionAndScale;

public class FaceView extends View implements MultiTouchObjectCanvas<FaceView.Img> {
	/**
	 * Modes pick which layer a touch grabs; getDraggableObjectAtPoint and selectObject act only on
	 * MODE_HAIR and MODE_BLUSH, and any other value leaves every layer fixed.
	 */
	public static final int MODE_NONE 		= 0;
	public static final int MODE_EYE 		= 1;
	public static final int MODE_EYEBROWS 	= 2;
	public static final int MODE_EYESHADOWS = 3;
	public static final int MODE_EYELASHES 	= 4;
	public static final int MODE_LIPS 		= 5;
	public static final int MODE_HAIR 		= 6;
	public static final int MODE_BLUSH 		= 7;

	/**
	 * WIDTH and HEIGHT set the vertex layout that warpMove walks: (WIDTH + 1) pairs per row.
	 */
	private static final int WIDTH = 100;
	private static final int HEIGHT = 100;
	private static final int GRID = 100;
	/**
	 * (100 + 1) * (100 + 1) = 10201 grid vertices.
	 */
	private static final int COUNT = (GRID + 1) * (GRID + 1);

	/**
	 * Interleaved x,y pairs for a (GRID + 1) x (GRID + 1) grid, 20402 floats, written through
	 * setXY by drawEyeShadows.
	 */
	private final float[] mOrig = new float[(GRID + 1) * (GRID + 1) * 2];

	/**
	 * Index groups read by the helpers below: 0-15 by getFace, 17-21 and 22-27 by the brow
	 * getters, 30-37 and 40-47 by the eye getters, 38 and 39 as eye centers, 59-76 by the lip
	 * getters.
	 */
	static final int N_POINTS = 77;

	/**
	 * mUIMode is a bit set; the default turns rotation on and leaves the anisotropic bit clear, so
	 * drags scale both axes by one factor.
	 */
	private static final int UI_MODE_ROTATE = 1;
	private static final int UI_MODE_ANISOTROPIC_SCALE = 2;

	/**
	 * Landmarks in source-photo pixels. basicInit sets all 77 to (0,0), and addHair or addBlush
	 * replace the array.
	 */
	public PointF[] facePoints = new PointF[N_POINTS];
	/**
	 * On-screen size of the face image returned by face.load; handed to later layer loads.
	 */
	private Point faceScale;
	/**
	 * Bounding box of the first half of facePoints, from searchBoundsPhoto, in source pixels.
	 * Img.load scales it to position hair and blush.
	 */
	private RectF faceBounds = new RectF();

	/**
	 * Caller-supplied mask rectangles; Img.load divides their edges by 800 and relates their size
	 * to faceBounds.
	 */
	private RectF hairBounds;
	private RectF blushBounds;

	private MultiTouchController<Img> multiTouchController = new MultiTouchController<Img>(this);
	private MultiTouchController.PointInfo currTouchPoint = new MultiTouchController.PointInfo();
	private int mUIMode = UI_MODE_ROTATE;

	private Paint pointPaint;
	private Paint pointSDVPaint;
	private Paint rPaint;
	private Paint bPaint;
	private Img face;
	private Img hair;
	private Img blush;
	private Img effect;

	/**
	 * Multiplies R, G and B in Img.draw when its bri flag is set, and in drawMultiply.
	 */
	private float brightness = 1.0f;
	/**
	 * Above zero, drawEyeBrow paints a blurred skin patch before the brow; clear() sets -1 to turn
	 * that off. The value is truncated to int when passed to ImageProcessing.blur, so 0.5 becomes
	 * 0.
	 */
	private float skinAlpha = 1.0f;
	private float hue = 0, saturation = 1;
	private float temperature = 0.0f;
	/**
	 * Range 0..255; drawLips divides it by 255 for processMultiplyLips.
	 */
	private float lipsAlpha = 255.0f;

	private Context context;

	/**
	 * Only the red, green and blue channels reach the lip filter; alpha comes from lipsAlpha.
	 */
	private int lipsColor = 0x00000000;

	private int eyelashesColor = 0x00000000;

	/**
	 * Fills the bars above and below the face image at the end of draw().
	 */
	private Paint blackPaint = new Paint();

	/**
	 * Cached view size for face loads. addFace reads getWidth/getHeight only while one of these is
	 * zero, so later faces fit the first measured size.
	 */
	private int w = 0;
	private int h = 0;

	private boolean needDrawMask = false;
	/**
	 * Mask scale and offset computed in Img.load; maskSX and maskSY become the layer scale there.
	 */
	private float maskSX = 1.0f, maskSY = 1.0f;
	private float maskDX = 0, maskDY = 0;

	/**
	 * Resets lips, eyelashes, eye, brow, shadow and lash state and frees hair, blush and effect
	 * bitmaps. The face, facePoints, brightness and hue stay unchanged. A skinAlpha of -1 and an
	 * eyePosition of -1 make drawEyeBrow and drawEye skip their image steps, and zero ids make
	 * draw() pass null drawables.
	 */
	public void clear() {
		enableChangeLips = false;
		lipsColor = 0x00000000;
		eyelashesColor = 0x00000000;

		skinAlpha = -1.0f;
		
		eyePosition = -1;
		
		eyebrowsIdLeft = 0;
		eyebrowsIdRight = 0;
		
		eyeshadowsIdLeft = 0;
		eyeshadowsIdRight = 0;

		eyelashesIdLeft = 0;
		eyelashesIdRight = 0;
		
		if (hair != null) {
			hair.unload();
			hair = null;
		}
		
		if (blush != null) {
			blush.unload();
			blush = null;
		}

		if (effect != null) {
			effect.unload();
			effect = null;
		}

		leftDrawable = null;
		rightDrawable = null;
		invalidate();
	}
	
	private int mode = MODE_NONE;
	/**
	 * No invalidate here: the mode only matters for the next touch.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public int getMode() {
		return mode;
	}

	/**
	 * Scans indices 0..length/2-1, which for 77 points is 0..37. The sentinels 9999 and -9999
	 * assume coordinates inside that range; with no points scanned the box stays inverted.
	 */
	private RectF searchBoundsPhoto(PointF[] facePoints) {
		RectF bounds = new RectF(9999, 9999, -9999, -9999);
		for (int i = 0; i < facePoints.length / 2; i++) {
			if (bounds.left > facePoints[i].x) {
				bounds.left = facePoints[i].x;
			}
			if (bounds.top > facePoints[i].y) {
				bounds.top = facePoints[i].y;
			}
			if (bounds.right < facePoints[i].x) {
				bounds.right = facePoints[i].x;
			}
			if (bounds.bottom < facePoints[i].y) {
				bounds.bottom = facePoints[i].y;
			}
		}
		return bounds;
	}

	/**
	 * Reads x,y pairs. Slots beyond points.length/2 stay null, and the draw helpers read up to
	 * index 76, so callers pass 154 values.
	 */
	private PointF[] generatePoints(int[] points) {
		PointF[] facePoints = new PointF[N_POINTS];
		for (int i = 0; i < points.length / 2; i++) {
			facePoints[i] = new PointF();
			facePoints[i].x = points[i * 2];
			facePoints[i].y = points[i * 2 + 1];
		}
		return facePoints;
	}

	public FaceView(Context context) {
		this(context, null);
		this.context = context;

		basicInit();
	}

	public FaceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;

		basicInit();
	}

	/**
	 * Every constructor chain ends here. The context is kept for Img layers and the HsvFilter
	 * calls.
	 */
	public FaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		basicInit();
	}

	@SuppressWarnings({ "deprecation" })
	private void basicInit() {
		setBackgroundColor(0xff000000);
		
		blackPaint.setColor(Color.rgb(0, 0, 0));
		blackPaint.setStyle(Paint.Style.FILL);
		blackPaint.setAntiAlias(false);
		blackPaint.setDither(true);

		for (int i = 0; i < N_POINTS; i++) {
			facePoints[i] = new PointF(0, 0);
		}
		
		rPaint = new Paint();
		rPaint.setColor(0xffff0000);
		rPaint.setStyle(Paint.Style.STROKE);
		
		bPaint = new Paint();
		bPaint.setColor(0xff0000ff);
		bPaint.setStyle(Paint.Style.STROKE);
		
		pointPaint = new Paint();
		pointPaint.setStrokeWidth(1f);
		pointPaint.setColor(0xff000000);
		pointPaint.setStrokeCap(Paint.Cap.ROUND);
		pointPaint.setStrokeJoin(Paint.Join.ROUND);

		pointSDVPaint = new Paint();
		pointSDVPaint.setStrokeWidth(1f);
		pointSDVPaint.setColor(0xffff0000);
		pointSDVPaint.setStrokeCap(Paint.Cap.ROUND);
		pointSDVPaint.setStrokeJoin(Paint.Join.ROUND);
	}
	
	/**
	 * Recycles the hair, blush and face bitmaps but keeps the Img objects. Img.unload nulls each
	 * drawable, so their draw calls return early afterwards.
	 */
	public void unloadAll() {
		if (hair != null) {
			hair.unload();
		}
		if (blush != null) {
			blush.unload();
		}
		if (face != null) {
			face.unload();
		}		
	}

	/**
	 * A null hairBounds with existing hair swaps only the bitmap and keeps its position and scale.
	 * Otherwise a new Img replaces the old one, and the old one is unloaded only after the new one
	 * is built.
	 */
	public void changeHair(String fn, RectF hairBounds) {
		if (hairBounds == null && hair != null) {
			hair.changeImage(fn, 255);
			this.invalidate();
			return;
		}
		this.hairBounds = hairBounds;
		Img newHair = new Img(context);
		// load only checks whether this array is null; the positioning reads faceBounds and
		// hairBounds directly.
		double[] scales = {faceBounds.left, faceBounds.top, faceBounds.width(), faceBounds.height()};
		if (hairBounds != null) {
			newHair.load(fn, 255, scales, getWidth(), getHeight(), faceScale, true, 0);
		} else {
			// Without bounds and without earlier hair, setPos is never called, so the new layer's
			// box stays at zero until setHairPosition.
			newHair.changeImage(fn, 255);
		}
		if (hair != null) {
			hair.unload();
		}
		hair = newHair;
		invalidate();
	}

	/**
	 * Same two paths as changeHair, applied to the blush layer and blushBounds.
	 */
	public void changeBlush(String fn, RectF blushBounds) {
		if (blushBounds == null && blush != null) {
			blush.changeImage(fn, 255);
			this.invalidate();
			return;
		}
		this.blushBounds = blushBounds;
		Img newBlush = new Img(context);
		double[] scales = {faceBounds.left, faceBounds.top, faceBounds.width(), faceBounds.height()};
		if (blushBounds != null) {
			newBlush.load(fn, 255, scales, getWidth(), getHeight(), faceScale, false, 0);
		} else {
			newBlush.changeImage(fn, 255);
		}
		if (blush != null) {
			blush.unload();
		}
		blush = newBlush;
		invalidate();
	}
	
	private int eyePosition = -1;
	
	/**
	 * eyePosition names the file eyes/<n>.png that drawEye clones in; 0 and -1 disable it.
	 */
	public void changeEyePosition(int eyePos) {
		if (eyePosition != eyePos) {
			eyePosition = eyePos;
			invalidate();
		}
	}

	/**
	 * facePoints and faceBounds must be set before load, because load reads faceBounds. face must
	 * already exist, since load reads its scales and minY.
	 */
	public void addHair(String filename, int[] points,
			RectF hairBounds
			) {
		this.hairBounds = hairBounds;
		if (hair != null) {
			hair.unload();
		}
		Img newHair = new Img(context);
		facePoints = generatePoints(points);
		faceBounds = searchBoundsPhoto(facePoints);
		double[] scales = {faceBounds.left, faceBounds.top, faceBounds.width(), faceBounds.height()};
		newHair.load(filename, 255, scales, getWidth(), getHeight(), faceScale, true, 0);
		hair = newHair;
		invalidate();
	}

	/**
	 * Mirrors addHair for the blush layer, with isHair false so load reads blushBounds.
	 */
	public void addBlush(String filename, int[] points,
			RectF blushBounds
			) {
		this.blushBounds = blushBounds;
		if (blush != null) {
			blush.unload();
		}
		Img newBlush = new Img(context);
		facePoints = generatePoints(points);
		faceBounds = searchBoundsPhoto(facePoints);
		double[] scales = {faceBounds.left, faceBounds.top, faceBounds.width(), faceBounds.height()};
		newBlush.load(filename, 255, scales, getWidth(), getHeight(), faceScale, false, 0);
		blush = newBlush;
		invalidate();
	}

	public Img getHair() {
		return hair;
	}

	public Img getBlush() {
		return blush;
	}

	public Img getFace() {
		return face;
	}

	/**
	 * The null refPosition path fits the image inside w x h and centers it. rotation is in degrees
	 * and goes to Utils.rotateBitmap.
	 */
	public void addFace(String fn, int rotation) {
		if (face != null) {
			face.unload();
			face = null;
		}
		face = new Img(context);

		if (w == 0 || h == 0) {
			w = getWidth();
			h = getHeight();
		}
		faceScale = face.load(fn, 255, null, w, h, null, true, rotation);

		invalidate();
	}
	
	public Img getEffect() {
		return effect;
	}

	/**
	 * A null name only removes the current effect; a new effect is fitted to the view like the
	 * face.
	 */
	public void addEffect(String fn) {
		if (effect != null) {
			effect.unload();
			effect = null;
		}
		
		if (fn != null) {
			effect = new Img(context);
			
			effect.load(fn, 255, null, getWidth(), getHeight(), null, false, 0);
			invalidate();
		}
	}

	/**
	 * Read by Img.draw only when its bri flag is set; draw() passes false for every layer.
	 */
	public void setBrightness(float b) {
		brightness = b;
		invalidate();
	}

	public void setLipsColor(int c) {
		if (lipsColor != c) {
			lipsColor = c;
			invalidate();
		}
	}
	
	public void setEyelashesColor(int c) {
		if (eyelashesColor != c) {
			eyelashesColor = c;
			invalidate();
		}
	}
	
	/**
	 * Drawable resource ids; draw() loads them only when both sides are nonzero.
	 */
	private int eyebrowsIdLeft = 0;
	private int eyebrowsIdRight = 0;
	
	public void setEyebrows(int leftId, int rightId) {
		if ((eyebrowsIdLeft != leftId) || (eyebrowsIdRight != rightId)) {
			eyebrowsIdLeft = leftId;
			eyebrowsIdRight = rightId;
			invalidate();
		}
	}

	private int eyeshadowsIdLeft = 0;
	private int eyeshadowsIdRight = 0;

	public void setEyeshadows(int leftId, int rightId) {
		if ((eyeshadowsIdLeft != leftId) || (eyeshadowsIdRight != rightId)) {
			eyeshadowsIdLeft = leftId;
			eyeshadowsIdRight = rightId;
			invalidate();
		}
	}
	

	private int eyelashesIdLeft = 0;
	private int eyelashesIdRight = 0;
	
	public void setEyelashes(int leftId, int rightId) {
		if ((eyelashesIdLeft != leftId) || (eyelashesIdRight != rightId)) {
			eyelashesIdLeft = leftId;
			eyelashesIdRight = rightId;
			invalidate();
		}
	}

	/**
	 * Exact float comparison, so only a changed value triggers a redraw.
	 */
	public void setSkinAlpha(float alpha) {
		if (skinAlpha != alpha) {
			skinAlpha = alpha;
			invalidate();
		}
	}

	public float getSkinAlpha() {
		return skinAlpha;
	}

	public void setHue(float h) {
		hue = h;
		invalidate();
	}

	public float getHue() {
		return hue;
	}

	public void setSaturation(float b) {
		saturation = b;
		invalidate();
	}

	public void setTemperature(float b) {
		temperature = b;
		invalidate();
	}

	public void setLipsAlpha(float alpha) {
		if (lipsAlpha != alpha) {
			lipsAlpha = alpha;
			invalidate();
		}
	}

	public float getLipsAlpha() {
		return lipsAlpha;
	}

	/**
	 * Builds a path from point 0 with quadratic segments, each using point i as control and ending
	 * at the midpoint of i and i+1. The seventh point, index 6, is reached with a straight line.
	 * The path is then resampled at nSteps even arc-length steps from 0 to (nSteps-1)/nSteps of
	 * its length. Example: length 200 and nSteps 100 give samples at 0, 2, ..., 198. The path ends
	 * at the midpoint of the last two points, not at the last point.
	 */
	public PointF[] smoothCurve(PointF[] arrPoint, int nSteps) {
		PointF[] arrPointResult = new PointF[nSteps];
		Path curve = new Path();
		curve.moveTo(arrPoint[0].x, arrPoint[0].y);
		for (int i = 0; i < (arrPoint.length - 1); i++) {
			if (i != 6) {
				curve.quadTo(arrPoint[i].x, arrPoint[i].y,
						(arrPoint[i + 1].x + arrPoint[i].x) / 2,
						(arrPoint[i].y + arrPoint[i + 1].y) / 2);
			} else {
				curve.lineTo(arrPoint[i].x, arrPoint[i].y);
			}
		}
		PathMeasure pathMeasure = new PathMeasure(curve, false);
		float newpoint[] = new float[2];
		float newposition[] = new float[2];
		for (int i = 0; i < nSteps; i++) {
			pathMeasure.getPosTan(
					(i * pathMeasure.getLength()) / (nSteps * 1.0f), newpoint,
					newposition);
			arrPointResult[i] = new PointF(newpoint[0], newpoint[1]);
		}
		return arrPointResult;
	}

	/**
	 * Ten-point contour 59..68; getBottomLip shares 59 and 65 at positions 0 and 4.
	 */
	public PointF[] getTopLip(PointF[] points) {
		return new PointF[] { points[59], // 0
				points[60], // 1
				points[61], // 2
				points[62], // 3
				points[63], // 4
				points[64], // 5
				points[65], // 6
				points[66], // 7
				points[67], // 8
				points[68] };
	}

	public PointF[] getBottomLip(PointF[] points) {
		return new PointF[] { points[59], // 0
				points[69], // 1
				points[70], // 2
				points[71], // 3
				points[65], // 4
				points[72], // 5
				points[73], // 6
				points[74], // 7
				points[75], // 8
				points[76] };
	}

	/**
	 * The first 16 landmarks, in order.
	 */
	public PointF[] getFace(PointF[] points) {
		return new PointF[] { points[0], points[1], // 1
				points[2], points[3], points[4], points[5], points[6], // 6
				points[7], points[8], points[9], points[10], points[11],
				points[12], // 12
				points[13], points[14], points[15] }; // 15
	}

	public PointF[] getLeftBrow(PointF[] points) {
		return new PointF[] { 
				points[17], points[18], points[19], points[20],
				points[21] };
	}
	public PointF[] getRightBrow(PointF[] points) {
		return new PointF[] { 
				points[22], points[23],
				points[24], points[25], points[26], points[27] };
	}

	/**
	 * Upper contour 59..65 followed by 72..76. Entry 3 is a fresh copy, so moving its y to the
	 * middle of points 62 and 67 leaves facePoints[62] unchanged. Example: y 100 and 110 give 105.
	 * The other entries share objects with facePoints.
	 */
	public PointF[] getBothLips(PointF[] points) {
		PointF[] bothLips = new PointF[] { 
				points[59],
				points[60],
				points[61],
				new PointF(points[62].x, points[62].y),
				points[63],
				points[64],
				points[65],
				points[72],
				points[73],
				points[74],
				points[75],
				points[76] };
		bothLips[3].y = (points[62].y + points[67].y) / 2;
		return bothLips;
	}
	
	/**
	 * Returns points 37 down to 30; getRightEye keeps 40..47 in ascending order.
	 */
	public PointF[] getLeftEye(PointF[] points) {
		return new PointF[] { 
				points[37], 
				points[36],
				points[35],
				points[34],
				points[33],
				points[32],
				points[31],
				points[30]				
			};
	}
	
	public PointF getLeftCenterEye(PointF[] points) {
		return points[38];
	}

	public PointF[] getRightEye(PointF[] points) {
		return new PointF[] { 
				points[40],
				points[41],
				points[42],
				points[43],
				points[44],
				points[45],
				points[46],
				points[47]
			};
	}

	public PointF getRightCenterEye(PointF[] points) {
		return points[39];
	}

	/**
	 * Open when the gap from 67 to 70 exceeds either the gap from 70 to 74 or the gap from 62 to
	 * 67. Example: y 100, 110, 125, 135 give 15 > 10, so the method returns true. With all points
	 * at (0,0) every gap is 0 and the result is false.
	 */
	public boolean isMouthOpen(PointF[] facePoints) {
		final float top = facePoints[62].y;
		final float center = facePoints[67].y; 
		final float bottom1 = facePoints[70].y;
		final float bottom2 = facePoints[74].y;
		return (((bottom1 - center) > (bottom2 - bottom1))
				|| ((bottom1 - center) > (center - top)));
	}

	/**
	 * Box blur averaging a (2*range+1) square window with integer division; example range 1 with a
	 * red sum of 900 over 9 samples gives 100. The copy path pads b into a bitmap 4*range larger,
	 * blurs alpha as well, then copies back. The in-place path reads pixels it has already
	 * blurred, ignores alpha and writes opaque colors. In both paths only pixels at least range
	 * from the checked edges change.
	 */
	public void blur(Bitmap b, int range, boolean copy) {
		int w = b.getWidth();
		int h = b.getHeight();
		if (copy) {
			// Placing b at offset range leaves transparent padding above and to the left, which
			// the window samples near those edges.
			Bitmap c = Bitmap.createBitmap(w + range * 4, h + range * 4,
					Config.ARGB_8888);
			c.setHasAlpha(true);
			int cw = c.getWidth();
			int ch = c.getHeight();
			for (int i = 0; i < w; i++) {
				for (int j = 0; j < h; j++) {
					c.setPixel(i, j, 0x00000000);
				}
			}
			for (int i = 0; i < w; i++) {
				for (int j = 0; j < h; j++) {
					c.setPixel(i + range, j + range, b.getPixel(i, j));
				}
			}
			for (int i = 0; i < cw; i++) {
				for (int j = 0; j < ch; j++) {
					if ((i >= (w - range)) || (j >= (h - range))
							|| (i < range) || (j < range))
						continue;
					int sR = 0, sG = 0, sB = 0, sA = 0, k = 0;
					for (int ii = -range; ii <= range; ii++) {
						for (int jj = -range; jj <= range; jj++) {
							int colorT = c.getPixel(i + ii, j + jj);
							sR += Color.red(colorT);
							sG += Color.green(colorT);
							sB += Color.blue(colorT);
							sA += Color.alpha(colorT);
							k++;
						}
					}
					sR /= k;
					sG /= k;
					sB /= k;
					c.setPixel(i, j, Color.argb(sA / k, sR, sG, sB));
				}
			}
			// The result goes back into b from the offset it was copied to.
			for (int i = 0; i < w; i++) {
				for (int j = 0; j < h; j++) {
					b.setPixel(i, j, c.getPixel(i + range, j + range));
				}
			}
			return;
		}
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {
				if ((i >= (w - range)) || (j >= (h - range))
						|| (i < range) || (j < range))
					continue;
				int sR = 0, sG = 0, sB = 0, k = 0;
				for (int ii = -range; ii <= range; ii++) {
					for (int jj = -range; jj <= range; jj++) {
						int colorT = b.getPixel(i + ii, j + jj);
						sR += Color.red(colorT);
						sG += Color.green(colorT);
						sB += Color.blue(colorT);
						k++;
					}
				}
				b.setPixel(i, j, Color.rgb(sR / k, sG / k, sB / k));
			}
		}
	}

	/**
	 * Writes into b2 the blend b2*(1-a)+b1*a for each channel, truncated, with opaque alpha.
	 * Example: a 0.25, r1 200 and r2 100 give 75+50=125. b2 must be at least as large as b1.
	 */
	public void mix(Bitmap b1, Bitmap b2, float skin_a) {
		int w = b1.getWidth();
		int h = b1.getHeight();
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {
				int cl = b1.getPixel(i, j);
				int r1 = Color.red(cl);
				int g1 = Color.green(cl);
				int bl1 = Color.blue(cl);

				cl = b2.getPixel(i, j);
				int r2 = Color.red(cl);
				int g2 = Color.green(cl);
				int bl2 = Color.blue(cl);

				float a = skin_a;
				float invA = 1.0f - a;
				b2.setPixel(i, j,
						Color.rgb((int) (r2 * invA + r1 * a),
								(int) (g2 * invA + g1 * a),
								(int) (bl2 * invA + bl1 * a)));
			}
		}
	}

	/**
	 * Nearest-sample resize of the face bitmap rectangle x1..x2, y1..y2 into WR x HR with alpha
	 * dropped. Sample coordinates are not range-checked, so the rectangle must lie inside the
	 * bitmap.
	 */
	public Bitmap getEyeBrowRegion(int WR, int HR, float x1, float x2,
			float y1, float y2) {
		Bitmap result = Bitmap.createBitmap(WR, HR, Config.ARGB_8888);
		for (int i = 0; i < WR; i++) {
			for (int j = 0; j < HR; j++) {
				int p = ((BitmapDrawable) face.getDrawable()).getBitmap()
						.getPixel(
								(int) ((i / (WR * 1.0f)) * (x2 - x1)) + (int) x1,
								(int) ((j / (HR * 1.0f)) * (y2 - y1))
										+ (int) y1);
				result.setPixel(i, j,
						Color.rgb(Color.red(p), Color.green(p), Color.blue(p)));
			}
		}

		return result;
	}

	/**
	 * Like getEyeBrowRegion, but shifted up by the rectangle's height, so it copies the area
	 * directly above y1..y2. Example: y1 200, y2 240, j 0 give py 160. Samples outside the bitmap
	 * are skipped and stay transparent.
	 */
	public Bitmap getSkinRegion(int WR, int HR, float x1, float x2, float y1,
			float y2) {
		Bitmap result = Bitmap.createBitmap(WR, HR, Config.ARGB_8888);
		Bitmap b = ((BitmapDrawable) face.getDrawable()).getBitmap();
		if (b != null) {
			int w_b = b.getWidth();
			int h_b = b.getHeight();
			for (int i = 0; i < WR; i++) {
				for (int j = 0; j < HR; j++) {
					int px = (int) ((i / (WR * 1.0f)) * (x2 - x1)) + (int) x1;
					int py = (int) ((j / (HR * 1.0f)) * (y2 - y1)) + (int) y1
							- (int) (y2 - y1);
					if ((px >= w_b) || (py >= h_b) || (px < 0) || (py < 0))
						continue;
					int p = b.getPixel(px, py);
					result.setPixel(i, j, Color.rgb(Color.red(p),
							Color.green(p), Color.blue(p)));
				}
			}
		}
		return result;
	}

	/**
	 * Works on the brow's bounding box in source pixels. The box is padded by 15 screen pixels,
	 * converted back through the real scale, so the margin stays the same on screen; example real
	 * scale 0.5 pads 30 source pixels. w and h are the padded size in screen pixels.
	 */
	private void drawEyeBrow(Canvas canvas, PointF[] points, Drawable resource, boolean left) {
		if (face == null) {
			return;
		}
		if (face.getDrawable() == null) {
			return;
		}
		// Horizontal offset that centers the face image: view width 1080, face width 2000 and
		// scaleX 0.5 give (1080-1000)/2 = 40.
		float br_dx = ((float) getWidth() - (float) (face.width
				* face.getScaleX())) / 2.0f;
		// Float.MIN_VALUE is the smallest positive float, so these starting values assume
		// non-negative coordinates.
		float minY = Float.MAX_VALUE;
		float maxY = Float.MIN_VALUE;
		float minX = Float.MAX_VALUE;
		float maxX = Float.MIN_VALUE;
		for (int i = 0; i < points.length; i++) {
			if (minX > points[i].x) {
				minX = points[i].x;
			}
			if (minY > points[i].y) {
				minY = points[i].y;
			}
			if (maxX < points[i].x) {
				maxX = points[i].x;
			}
			if (maxY < points[i].y) {
				maxY = points[i].y;
			}
		}
		double dd = 15;
		minY = (float) (minY - dd / face.getRealScaleY());
		maxY = (float) (maxY + dd / face.getRealScaleY());
		minX = (float) (minX - dd / face.getRealScaleX());
		maxX = (float) (maxX + dd / face.getRealScaleX());
		int w = (int) ((maxX - minX) * face.getRealScaleX());
		int h = (int) ((maxY - minY) * face.getRealScaleY());

		if ((w == 0) || (h == 0))
			return;
		// Samples skin above the brow, blurs it through a file and draws it shifted left by 20% of
		// w and up by half of h.
		if (skinAlpha > 0) {
			Bitmap b = getSkinRegion(w, h, minX, maxX, minY, maxY);
			String fn = getContext().getExternalFilesDir(null) + "/eyebrow.png";
			try {
				OutputStream out = new FileOutputStream(fn);
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
			} catch (final FileNotFoundException e) {
				e.printStackTrace();
			} catch (final IOException e) {
				e.printStackTrace();
			}
			Log.d("AAA", "skin size w = " + b.getWidth() + " h = " + b.getHeight());
			// Kernel length derived from the patch height and forced odd: height 42 gives 20, then
			// 19; height 41 gives 19.
			int len = (b.getHeight() - 2) / 2;
			if (len % 2 == 0) len--;
			
			Log.d("AAA", "skin alpha = " + (int)skinAlpha);
			ImageProcessing.blur(fn, 1.4f, 1.6f, 15, len, (int)skinAlpha);
			
			Bitmap c = BitmapFactory.decodeFile(fn);
			c = c.copy(Bitmap.Config.ARGB_8888, true);
			canvas.drawBitmap(c,
					(int) ((minX * face.getRealScaleX()) + br_dx - w * 0.2f), (int) ((minY
					* face.getRealScaleY() + face.getMinY()) - h * 0.5f),
					null);
		}

		// The brow drawable spans the padded width. Its height follows the drawable's aspect ratio
		// and is centered on the box's middle.
		if (resource != null) {
			int eb_dw = resource.getIntrinsicWidth();
			int eb_dh = resource.getIntrinsicHeight();
			float aspect = ((float)eb_dh / (float)eb_dw);
			float ok_dh = aspect * (maxX - minX);
			float cy = (maxY + minY) / 2.0f;
			float minYBrow = cy - ok_dh / 2.0f; 
			float maxYBrow = cy + ok_dh / 2.0f;
			resource.setBounds(
					(int) (minX * face.getRealScaleX() + br_dx),
					(int) (minYBrow * face.getRealScaleY() + face.getMinY())
					,
					(int) (maxX * face.getRealScaleX() + br_dx),
					(int) (maxYBrow * face.getRealScaleY() + face.getMinY())
					);

			resource.draw(canvas);
		}
	}

	/**
	 * Normalizes landmark i into the eye box as 0..1, then maps it into a fixed sub-square:
	 * x*0.3125+0.455 for the left eye, x*0.3125+0.2325 for the right, and y*0.125+0.4225. These
	 * ranges match the x and y spans in getSpecialEyelashPoint. Example: (0.5,0.5) on the left
	 * gives (0.61125, 0.485). Callers return before this when the box has zero screen size, so the
	 * divisors are nonzero.
	 */
	private PointF calcNewPoint(float minX, float maxX, float minY,
			float maxY, int i, boolean left) {
		PointF res = new PointF(
				(this.facePoints[i].x - minX) / (maxX - minX),
				(this.facePoints[i].y - minY) / (maxY - minY));
		if (left) {
			res.x = res.x * 0.31249997f + 0.455f;
		} else {
			res.x = res.x * 0.31249997f + 0.2325f;
		}
		res.y = res.y * 0.125f + 0.4225f;
		return res;
	}

	/**
	 * Fixed unit-square positions for landmarks 30-37 and 40-47. Each right-eye x equals 1 minus
	 * the matching left-eye x, with the same y. Any other index gives (0,0).
	 */
	private PointF getSpecialEyelashPoint(int i) {
		if (i == 30) {
			return new PointF(0.7675f, 0.4875f);
		}
		if (i == 31) {
			return new PointF(0.685f, 0.4375f);
		}
		if (i == 32) {
			return new PointF(0.6025f, 0.4225f);
		}
		if (i == 33) {
			return new PointF(0.5325f, 0.45f);
		}
		if (i == 34) {
			return new PointF(0.455f, 0.4975f);
		}
		if (i == 35) {
			return new PointF(0.5325f, 0.5325f);
		}
		if (i == 36) {
			return new PointF(0.615f, 0.5475f);
		}
		if (i == 37) {
			return new PointF(0.685f, 0.5325f);
		}
		
		if (i == 40) {
			return new PointF(0.2325f, 0.4875f);
		}
		if (i == 41) {
			return new PointF(0.315f, 0.4375f);
		}
		if (i == 42) {
			return new PointF(0.3975f, 0.4225f);
		}
		if (i == 43) {
			return new PointF(0.4675f, 0.45f);
		}
		if (i == 44) {
			return new PointF(0.545f, 0.4975f);
		}
		if (i == 45) {
			return new PointF(0.4675f, 0.5325f);
		}
		if (i == 46) {
			return new PointF(0.385f, 0.5475f);
		}
		if (i == 47) {
			return new PointF(0.315f, 0.5325f);
		}
		return new PointF(0, 0);
	}

	/**
	 * Uses the same eye box and widening as drawEyeLashes, but draws the shadow bitmap without
	 * recoloring. The resource must be a BitmapDrawable because of the cast below.
	 */
	private void drawEyeShadows(Canvas canvas, PointF[] points,
			Drawable resource, boolean left) {
		if (face == null) {
			return;
		}
		float br_dx = ((float) getWidth() - (float) (face.width * face
				.getScaleX())) / 2.0f;
		float minX = Float.MAX_VALUE;
		float minY = Float.MAX_VALUE;
		float maxX = Float.MIN_VALUE;
		float maxY = Float.MIN_VALUE;
		for (int i = 0; i < points.length; i++) {
			if (minX > points[i].x) {
				minX = points[i].x;
			}
			if (minY > points[i].y) {
				minY = points[i].y;
			}
			if (maxX < points[i].x) {
				maxX = points[i].x;
			}
			if (maxY < points[i].y) {
				maxY = points[i].y;
			}
		}
		int w = (int) ((maxX - minX) * face.getRealScaleX());
		int h = (int) ((maxY - minY) * face.getRealScaleY());

		if ((w == 0) || (h == 0))
			return;

		List<PointF> listNewPoints = new ArrayList<PointF>();
		List<PointF> listOldPoints = new ArrayList<PointF>();

		if (left) {
			for (int i = 30; i < 38; i++) {
				listNewPoints.add(getSpecialEyelashPoint(i));
				listOldPoints.add(calcNewPoint(minX, maxX, minY,
						maxY, i, left));
			}
		} else {
			for (int i = 40; i < 48; i++) {
				listNewPoints.add(getSpecialEyelashPoint(i));
				listOldPoints.add(calcNewPoint(minX, maxX, minY,
						maxY, i, left));
			}
		}

		// Widens the box by eye widths: left eye 1.3 before and 0.7 after, right eye 0.65 before
		// and 1.3 after. Example: left minX 100 and maxX 140 give 48..168.
		float widthEye = (maxX - minX);
		float nwMinX;
		float nwMaxX;
		if (left) {
			nwMinX = minX - widthEye * 1.3f;
			nwMaxX = maxX + widthEye * 0.7f;
		} else {
			nwMinX = minX - widthEye * 0.65f;
			nwMaxX = maxX + widthEye * 1.3f;
		}

		if (resource != null) {
			int w_a = resource.getIntrinsicWidth();
			int h_a = resource.getIntrinsicHeight();
			
			// Height follows the drawable's aspect ratio over the widened span and is centered on
			// the eye's middle y.
			float aspect = ((float)h_a / (float)w_a);
			float ok_dh = aspect * (nwMaxX - nwMinX);
			float midY = (maxY + minY) / 2.0f;
			float minYShadow = midY - ok_dh / 2.0f; 
			float maxYShadow = midY + ok_dh / 2.0f;

			Bitmap b1 = ((BitmapDrawable) resource).getBitmap().copy(
					Bitmap.Config.ARGB_8888, true);

			// fill the (GRID + 1) x (GRID + 1) mesh with the bitmap's grid coordinates
			int index = 0;
			for (int i = 0; i <= GRID; i++) {
				for (int j = 0; j <= GRID; j++) {
					// b1.getWidth() * j / GRID is integer arithmetic, so the value is truncated
					// before becoming float: width 250 and j 1 give 2.
					float x = (b1.getWidth() * j / GRID); 
					float y = (b1.getHeight() * i / GRID);
					setXY(mOrig, index++, x, y);
				}
			}

		    resource = new BitmapDrawable(b1);

			resource.setBounds(
					
					(int) (nwMinX * face.getRealScaleX() + br_dx),
					(int) (minYShadow * face.getRealScaleY() + face.getMinY()),

					(int) (nwMaxX * face.getRealScaleX() + br_dx),
					(int) (maxYShadow * face.getRealScaleY() + face.getMinY())
			);
			resource.draw(canvas);
		}
	}
	
	/**
	 * Runs once per view: recalc is set before any check and is never cleared here, so even a
	 * zero-size exit blocks later calls. The face bitmap is written to face.png, median-blurred by
	 * ImageProcessing inside the landmark box with blur.png, then reloaded as the face drawable.
	 */
	private void recalcFace(Canvas canvas, PointF[] points) {
		if (recalc) {
			return;
		}
		recalc = true;
		
		int w;
		int h;
		
		float minY = Float.MAX_VALUE;
		float maxY = Float.MIN_VALUE;
		float minX = Float.MAX_VALUE;
		float maxX = Float.MIN_VALUE;
		
		for (int i = 0; i < points.length; i++) {
			if (minX > points[i].x) {
				minX = points[i].x;
			}
			if (minY > points[i].y) {
				minY = points[i].y;
			}
			if (maxX < points[i].x) {
				maxX = points[i].x;
			}
			if (maxY < points[i].y) {
				maxY = points[i].y;
			}
		}
		
		w = (int)((maxX - minX) * face.getRealScaleX());
		h = (int)((maxY - minY) * face.getRealScaleY());

		if ((w == 0) || (h == 0)) 
			return;
		
		Bitmap b;

		String fn = getContext().getExternalFilesDir(null) + "/face.png";
		try {
			OutputStream out = new FileOutputStream(fn);
			b = ((BitmapDrawable)face.getDrawable()).getBitmap();
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
		
		// Bounding box of all given points in source pixels, passed to medianBlurFace.
		float boxMinX = Float.MAX_VALUE;
		float boxMinY = Float.MAX_VALUE;
		float boxMaxX = Float.MIN_VALUE;
		float boxMaxY = Float.MIN_VALUE;
		for (int i = 0; i < points.length; i++) {
			PointF p = points[i];
			if (p.x < boxMinX) {
				boxMinX = p.x;
			}
			if (p.y < boxMinY) {
				boxMinY = p.y;
			}
			if (p.x > boxMaxX) {
				boxMaxX = p.x;
			}
			if (p.y > boxMaxY) {
				boxMaxY = p.y;
			}
		}
		
		ImageProcessing.medianBlurFace(fn, getContext().getExternalFilesDir(null) + "/assets/sd/blur.png", boxMinX, boxMinY, boxMaxX, boxMaxY);
		Bitmap bb = BitmapFactory.decodeFile(fn);
		bb = bb.copy(Bitmap.Config.ARGB_8888, true);

		face.drawable = new BitmapDrawable(bb);
	
	}
	
	/**
	 * Same box, widening and aspect-based height as drawEyeShadows; the lash bitmap is first
	 * recolored with the RGB of eyelashesColor by HsvFilter.processEyeLashes.
	 */
	private void drawEyeLashes(Canvas canvas, PointF[] points,
			Drawable resource, boolean left) {
		if (face == null) {
			return;
		}
		float br_dx = ((float) getWidth() - (float) (face.width * face
				.getScaleX())) / 2.0f;
		float minX = Float.MAX_VALUE;
		float minY = Float.MAX_VALUE;
		float maxX = Float.MIN_VALUE;
		float maxY = Float.MIN_VALUE;
		for (int i = 0; i < points.length; i++) {
			if (minX > points[i].x) {
				minX = points[i].x;
			}
			if (minY > points[i].y) {
				minY = points[i].y;
			}
			if (maxX < points[i].x) {
				maxX = points[i].x;
			}
			if (maxY < points[i].y) {
				maxY = points[i].y;
			}
		}
		int w = (int) ((maxX - minX) * face.getRealScaleX());
		int h = (int) ((maxY - minY) * face.getRealScaleY());

		if ((w == 0) || (h == 0))
			return;

		List<PointF> listNewPoints = new ArrayList<PointF>();
		List<PointF> listOldPoints = new ArrayList<PointF>();

		if (left) {
			for (int i = 30; i < 38; i++) {
				listNewPoints.add(getSpecialEyelashPoint(i));
				listOldPoints.add(calcNewPoint(minX, maxX, minY,
						maxY, i, left));
			}
		} else {
			for (int i = 40; i < 48; i++) {
				listNewPoints.add(getSpecialEyelashPoint(i));
				listOldPoints.add(calcNewPoint(minX, maxX, minY,
						maxY, i, left));
			}
		}

		float widthEye = (maxX - minX);
		float nwMinX;
		float nwMaxX;
		if (left) {
			nwMinX = minX - widthEye * 1.3f;
			nwMaxX = maxX + widthEye * 0.7f;
		} else {
			nwMinX = minX - widthEye * 0.65f;
			nwMaxX = maxX + widthEye * 1.3f;
		}

		if (resource != null) {
			int b1_w = resource.getIntrinsicWidth();
			int b1_h = resource.getIntrinsicHeight();
			float aspect = ((float)b1_h / (float)b1_w);
			float ok_dh = aspect * (nwMaxX - nwMinX);
			
			float cy = (maxY + minY) / 2.0f;
			float minYShadow = cy - ok_dh / 2.0f; 
			float maxYShadow = cy + ok_dh / 2.0f;

			Bitmap b1 = ((BitmapDrawable) resource).getBitmap().copy(
					Bitmap.Config.ARGB_8888, true);

			HsvFilter hsv = new HsvFilter();
			Image2 oimg = Image2.fromBitmap(b1);
			hsv.processEyeLashes(oimg, 
					context,
					Color.red(eyelashesColor), 
					Color.green(eyelashesColor), 
					Color.blue(eyelashesColor)
					);
			b1 = oimg.toBitmap();
			
		    resource = new BitmapDrawable(b1);

			resource.setBounds(
					
					(int) (nwMinX * face.getRealScaleX() + br_dx),
					(int) (minYShadow * face.getRealScaleY() + face.getMinY()),

					(int) (nwMaxX * face.getRealScaleX() + br_dx),
					(int) (maxYShadow * face.getRealScaleY() + face.getMinY())
					);

			resource.draw(canvas);
		}
	}

	/**
	 * Moves each inner mesh vertex toward end-start by a factor 1-r/30, where r is its distance
	 * from start, clamped at 0. Example: r 15 gives 0.5, so dx 10 moves it 5. Vertices 30 or more
	 * away stay put.
	 */
	private void warpMove(PointF start, PointF end, float[] mesh) {
		float dx = end.x - start.x;
		float dy = end.y - start.y;

		Log.d("AutoMakeup",
				"startPoint(" + start.x + "," + start.y + ") endPoint(" + end.x
						+ "," + end.y + ") dirX = " + dx + " dirY = " + dy);

		// inner mesh points only: skips the first and last rows and the border columns
		for (int i = 2 * (WIDTH + 1); i < 2 * (WIDTH + 1) * HEIGHT; i += 2) {
			if ((i % ((WIDTH + 1) * 2) == 0)
					|| (i % ((WIDTH + 1) * 2) == 2 * WIDTH))
				continue;
			float x = mesh[i + 0];
			float y = mesh[i + 1];
			float mx = start.x - x;
			float my = start.y - y;

			float r = (float) Math.sqrt(mx * mx + my * my);
			float b = r / 30.0f;
			b = (1.0f - b);
			if (b < 0) {
				b = 0;
			}

			mesh[i + 0] = x + dx * b;
			mesh[i + 1] = y + dy * b;
		}
	}

	/**
	 * Vertex index n occupies entries 2n and 2n+1.
	 */
	private static void setXY(float[] array, int index, float x, float y) {
		array[index * 2 + 0] = x;
		array[index * 2 + 1] = y;
	}

	/**
	 * Rejects points outside the polygon's bounding box, then toggles the result for each edge
	 * that straddles the point's y and crosses it to the right (even-odd rule). Example: square
	 * (0,0),(10,0),(10,10),(0,10) with point (5,5) toggles once at x=10, so the method returns
	 * true. An empty list throws at get(0).
	 */
	public static boolean IsInPolygon(PointF point,
			List<PointF> pointPolygons) {
		double maxX = pointPolygons.get(0).x, maxY = pointPolygons.get(0).y, minX = pointPolygons
				.get(0).x, minY = pointPolygons.get(0).y;
		for (int i = 1; i < pointPolygons.size(); i++) {
			minX = Math.min(pointPolygons.get(i).x, minX);
			maxX = Math.max(pointPolygons.get(i).x, maxX);
			minY = Math.min(pointPolygons.get(i).y, minY);
			maxY = Math.max(pointPolygons.get(i).y, maxY);
		}
		if (point.x < minX || point.x > maxX || point.y < minY
				|| point.y > maxY) {
			return false;
		}

		int j = pointPolygons.size() - 1;
		boolean result = false;
		for (int i = 0; i < pointPolygons.size(); j = i++) {
			// The straddle test guarantees the two y values differ, so the division below is
			// nonzero.
			if ((pointPolygons.get(i).y > point.y) != (pointPolygons
					.get(j).y > point.y)) {
				if (point.x < (pointPolygons.get(j).x - pointPolygons
						.get(i).x)
						* (point.y - pointPolygons.get(i).y)
						/ (pointPolygons.get(j).y - pointPolygons.get(i).y)
						+ pointPolygons.get(i).x) {
					result = !result;
				}
			}

		}

		return result;
	}
	
	/**
	 * Crops a square-ish region around the eye center, seamless-clones eyes/<eyePosition>.png into
	 * it through ImageProcessing, and draws the result over that region. Returns early when
	 * eyePosition is 0 or -1, or when no face is loaded.
	 */
	private void drawEye(Canvas canvas, PointF[] points,
			PointF centerPoint,
			Drawable resource
			) {

		if ((eyePosition == 0) || (eyePosition == -1)) {
			return;
		}
		if (face == null) {
			return;
		}
		if (face.getDrawable() == null) {
			return;
		}
		float br_dx = ((float) getWidth() - (float) (face.width
				* face.getScaleX())) / 2.0f;
		float minY = Float.MAX_VALUE;
		float maxY = Float.MIN_VALUE;
		float minX = Float.MAX_VALUE;
		float maxX = Float.MIN_VALUE;
		for (int i = 0; i < points.length; i++) {
			if (minX > points[i].x) {
				minX = points[i].x;
			}
			if (minY > points[i].y) {
				minY = points[i].y;
			}
			if (maxX < points[i].x) {
				maxX = points[i].x;
			}
			if (maxY < points[i].y) {
				maxY = points[i].y;
			}
		}

		int w = (int) ((maxX - minX) * face.getRealScaleX());
		int h = (int) ((maxY - minY) * face.getRealScaleY());

		if ((w == 0) || (h == 0))
			return;

		Bitmap b1 = ((BitmapDrawable) resource).getBitmap();
		b1 = b1.copy(b1.getConfig(), true);
		
		float x = centerPoint.x;
		float y = centerPoint.y;
		
		// The region is symmetric about the center, at 1.8 times the farthest box extent on each
		// axis. Example: center x 200 with box 180..230 gives 30, so the region spans 146..254.
		float maxXR = Math.max(Math.abs(x - minX), Math.abs(x - maxX));
		float maxYR = Math.max(Math.abs(y - minY), Math.abs(y - maxY));
		
		float mul = 1.8f;
		float minXR = x - maxXR * mul;
		float maxXRR = x + maxXR * mul;
		float minYR = y - maxYR * mul;
		float maxYRR = y + maxYR * mul;
		
		
		Log.d("AAA", "eyePosition = " + eyePosition);
		String fn = getContext().getExternalFilesDir(null) + "/assets/sd/eyes/" + eyePosition + ".png";
		Log.d("AAA", "eyePath = " + fn);
		
		String resFn = getContext().getExternalFilesDir(null) + "/result_airpline_sky.jpg";
		
		String faceFn = getContext().getExternalFilesDir(null) + "/faceeyes.jpg";
		
		try {
			OutputStream out = new FileOutputStream(faceFn);
			Bitmap b = ((BitmapDrawable)face.getDrawable()).getBitmap();
			// The crop is cut straight from the face bitmap by drawing it at -minXR, -minYR.
			Bitmap bb = Bitmap.createBitmap((int)(maxXRR - minXR), (int)(maxYRR - minYR), Config.ARGB_8888);
			Canvas cc = new Canvas(bb);
			cc.drawBitmap(b, -minXR, -minYR, null);
			bb.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
		} catch (final FileNotFoundException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
		
		ImageProcessing.seamlessClone(fn, faceFn, resFn, 
				minXR, 
				minYR, 
				maxXRR, 
				maxYRR
				);
		
		Bitmap bb = BitmapFactory.decodeFile(resFn);
		bb = bb.copy(Bitmap.Config.ARGB_8888, true);
		resource = new BitmapDrawable(bb);
		resource.setBounds(
				
				(int) (minXR * face.getRealScaleX() + br_dx),
				(int) (minYR * face.getRealScaleY() + face.getMinY()),
				
				(int) (maxXRR * face.getRealScaleX() + br_dx),
				(int) (maxYRR * face.getRealScaleY() + face.getMinY())
				);
		resource.draw(canvas);
	}

	/**
	 * Recolors one lip contour and draws it in place. The contour is resampled to 100 points and
	 * the face bitmap is sampled into a screen-sized crop twice: result gets recolored, untouched
	 * is kept. The crop is blended by a distance map built from the contour.
	 */
	private void drawLips(Canvas canvas, Img face, PointF[] tLips) {
		if (!enableChangeLips)
			return;
		if (face == null) {
			return;
		}
		if (face.getDrawable() == null) {
			return;
		}
		float br_dx = ((float) getWidth() - (float) (face.width
				* face.getScaleX())) / 2.0f;
		tLips = smoothCurve(tLips, 100);
		float minY = Float.MAX_VALUE;
		float maxY = Float.MIN_VALUE;
		float minX = Float.MAX_VALUE;
		float maxX = Float.MIN_VALUE;
		for (int i = 0; i < tLips.length; i++) {
			if (minX > tLips[i].x) {
				minX = tLips[i].x;
			}
			if (minY > tLips[i].y) {
				minY = tLips[i].y;
			}
			if (maxX < tLips[i].x) {
				maxX = tLips[i].x;
			}
			if (maxY < tLips[i].y) {
				maxY = tLips[i].y;
			}
		}
		int w = (int) ((maxX - minX) * face.getRealScaleX());
		int h = (int) ((maxY - minY) * face.getRealScaleY());

		if ((w == 0) || (h == 0))
			return;
		Bitmap result;
		Bitmap untouched;
		// result gets recolored, and untouched keeps the untouched crop for combineLips to blend
		// against.
		result = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		untouched = result.copy(Bitmap.Config.ARGB_8888, true);

		Bitmap b1 = ((BitmapDrawable) face.getDrawable()).getBitmap();

		int w_a = b1.getWidth();
		int h_a = b1.getHeight();
		int xa, ya;
		for (int i = 0; i < w; i++) {
			for (int j = 0; j < h; j++) {
				xa = (int) ((i / (w * 1.0f)) * (maxX - minX)) + (int) minX;
				ya = (int) ((j / (h * 1.0f)) * (maxY - minY)) + (int) minY;
				// Only the upper bound is checked, since the box's minimum comes from non-negative
				// landmarks.
				if ((xa >= w_a) || (ya >= h_a))
					continue;
				int p = b1.getPixel(xa, ya);
				result.setPixel(i, j, p);
				untouched.setPixel(i, j, p);
			}
		}

		List<PointF> listPoints = new ArrayList<PointF>();
		for (int i = 0; i < tLips.length; i++) {
			listPoints.add(new PointF(tLips[i].x, tLips[i].y));
		}
		float minXTmp = Float.MAX_VALUE;
		float minYTmp = Float.MAX_VALUE;
		float maxXTmp = Float.MIN_VALUE;
		float maxYTmp = Float.MIN_VALUE;
		for (int i = 0; i < listPoints.size(); i++) {
			PointF p = listPoints.get(i);
			if (minXTmp > p.x) {
				minXTmp = p.x;
			}
			if (minYTmp > p.y) {
				minYTmp = p.y;
			}
			if (maxXTmp < p.x) {
				maxXTmp = p.x;
			}
			if (maxYTmp < p.y) {
				maxYTmp = p.y;
			}
		}

		// Contour moved to the box origin and stretched to the w x h crop, the frame getDistData
		// works in.
		for (int i = 0; i < listPoints.size(); i++) {
			PointF p = listPoints.get(i);
			p.x -= minXTmp;
			p.y -= minYTmp;
		}

		float ekx = (maxXTmp - minXTmp);
		float eky = (maxYTmp - minYTmp);
		for (int i = 0; i < listPoints.size(); i++) {
			PointF p = listPoints.get(i);
			p.x = (p.x / ekx) * w;
			p.y = (p.y / eky) * h;
		}

		HsvFilter hsv = new HsvFilter();
		Image2 oimg = Image2.fromBitmap(result);
		// The distance map is cached by size alone; a contour of the same size reuses the previous
		// map. When the mouth is open, top and bottom lips usually differ in size, so each
		// rebuilds it.
		if ((distData == null) || (distData.length != oimg.height)
				|| (distData[0].length != oimg.width)) {
			distData = hsv.getDistData(oimg.height, oimg.width, listPoints);
		}
		hsv.processMultiplyLips(oimg, context, Color.red(lipsColor), Color.green(lipsColor), Color.blue(lipsColor), lipsAlpha/255f);

		hsv.combineLips(oimg, Image2.fromBitmap(untouched), distData);
		result = oimg.toBitmap();

		canvas.drawBitmap(result,
				(int) ((minX * face.getRealScaleX()) + br_dx), (int) ((minY
						* face.getRealScaleY() + face.getMinY())),
				null);
	}

	/**
	 * Clamps p_val to -p_limit..p_limit.
	 */
	private float cleanValue(float p_val, float p_limit) {
		return Math.min(p_limit, Math.max(-p_limit, p_val));
	}

	/**
	 * Turns degrees, clamped to ±180, into radians and post-concatenates a hue rotation that uses
	 * luminance weights 0.213, 0.715 and 0.072. Example: 90 degrees gives cos 0 and sin 1. A zero
	 * angle leaves cm untouched.
	 */
	public void adjustHue(ColorMatrix cm, float value) {
		value = cleanValue(value, 180f) / 180f * (float)Math.PI;
		if (value == 0) {
			return;
		}

		float cosVal = (float)Math.cos(value);
		float sinVal = (float)Math.sin(value);
		float lumR = 0.213f;
		float lumG = 0.715f;
		float lumB = 0.072f;
		float[] mat = new float[] {
			lumR + cosVal * (1 - lumR) + sinVal * (-lumR), lumG + cosVal * (-lumG) + sinVal * (-lumG), lumB + cosVal * (-lumB) + sinVal * (1 - lumB), 0, 0,
			lumR + cosVal * (-lumR) + sinVal * (0.143f), lumG + cosVal * (1 - lumG) + sinVal * (0.14f), lumB + cosVal * (-lumB) + sinVal * (-0.283f), 0, 0,
			lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR)), lumG + cosVal * (-lumG) + sinVal * (lumG), lumB + cosVal * (1 - lumB) + sinVal * (lumB), 0, 0,
			0, 0, 0, 1, 0,
			0, 0, 0, 0, 1
		};
		cm.postConcat(new ColorMatrix(mat));
	}
	
	/**
	 * Reused in draw() for brows, then shadows, then lashes, and nulled before each.
	 */
	private Drawable leftDrawable = null, rightDrawable = null;
	private boolean recalc = false;
	
	/**
	 * Equalizes the face's brightness once per view. Each pixel's HSV value is replaced by the
	 * cumulative histogram share scaled to 0..255, truncated, and divided by 255. Example: with
	 * 100 pixels and 50 at or below a bin, that bin maps to 127.5, then 127, then 0.498.
	 * HSVToColor yields opaque pixels.
	 */
	public void normalizeFace() {
		if (normalized) {
			return;
		}
		
		int w1 = ((BitmapDrawable)face.getDrawable()).getBitmap().getWidth();
		int h1 = ((BitmapDrawable)face.getDrawable()).getBitmap().getHeight();
		Bitmap bmp1 = Bitmap.createBitmap(w1, h1, Bitmap.Config.ARGB_8888);
		
        int numSum = w1 * h1;  // pixel count

        final float[] hsv = new float[3];
        
        float[] histogramCumulative = new float[256];
        int[] histogram = new int[256];
        
        for (int x = 0; x < w1; x++) {
            for (int y = 0; y < h1; y++) {
                int color = 
                		((BitmapDrawable)face.getDrawable()).getBitmap().
                		getPixel(x, y);
                
                Color.colorToHSV(color, hsv);

                // V is 0..1, so the bin index is 0..255.
                histogram[(int)(hsv[2] * 255)]++;
            }
        }

        int sum = 0;
        for (int i = 0; i < 256; i++) {
            sum += histogram[i];
            histogramCumulative[i] = (sum * 255f) / numSum;
        }

        for (int i = 0; i < w1; i++) {
            for (int j = 0; j < h1; j++) {
                int color = 
                		((BitmapDrawable)face.getDrawable()).getBitmap().
                		getPixel(i, j);
                Color.colorToHSV(color, hsv);
                float val = (int)(histogramCumulative[(int)(hsv[2] * 255)]) / 255.0f;
                hsv[2] = val;
                color = Color.HSVToColor(hsv);
                bmp1.setPixel(i, j, color);
            }
        }

        face.drawable = new BitmapDrawable(bmp1);
        
		normalized = true;		
	}
	
	private boolean normalized = false;
	
	/**
	 * Paints layers from bottom to top: face, lips, blush, eyes, brows, shadows, lashes, hair,
	 * then black bars. A later layer covers an earlier one. Brow, shadow and lash drawables load
	 * only when both side ids are nonzero.
	 */
	@SuppressLint({ "ClickableViewAccessibility", "DrawAllocation" })
	@Override
	public void draw(Canvas canvas) {
		if (isInEditMode()) {
			return;
		}
		
		if ((face != null) && (face.getDrawable() != null)) {
			face.draw(canvas, false, 255);
		}

		// An open mouth is recolored as two contours; a closed one as a single outer contour.
		if (isMouthOpen(facePoints)) {
			drawLips(canvas, face, getTopLip(facePoints));
			drawLips(canvas, face, getBottomLip(facePoints));
		} else {
			drawLips(canvas, face, getBothLips(facePoints));
		}
		
		if (blush != null) {
			blush.draw(canvas, false, 255);
		}
		
		Drawable res = this.getContext().getResources().getDrawable(R.drawable.eye);
		
		drawEye(canvas, getLeftEye(facePoints), getLeftCenterEye(facePoints), res);
		drawEye(canvas, getRightEye(facePoints), getRightCenterEye(facePoints), res);

		leftDrawable = null;
		rightDrawable = null;
		if ((eyebrowsIdLeft != 0) && (eyebrowsIdRight != 0)) {
			leftDrawable = this.getContext().getResources().getDrawable(eyebrowsIdLeft);
			rightDrawable = this.getContext().getResources().getDrawable(eyebrowsIdRight);
		}
		
		drawEyeBrow(canvas, getLeftBrow(facePoints), leftDrawable, true);
		drawEyeBrow(canvas, getRightBrow(facePoints), rightDrawable, false);

		leftDrawable = null;
		rightDrawable = null;
		if ((eyeshadowsIdLeft != 0) && (eyeshadowsIdRight != 0)) {
			leftDrawable = this.getContext().getResources().getDrawable(eyeshadowsIdLeft);
			rightDrawable = this.getContext().getResources().getDrawable(eyeshadowsIdRight);
		}
		drawEyeShadows(canvas, getLeftEye(facePoints), leftDrawable, true);
		drawEyeShadows(canvas, getRightEye(facePoints), rightDrawable, false);

		leftDrawable = null;
		rightDrawable = null;
		if ((eyelashesIdLeft != 0) && (eyelashesIdRight != 0)) {
			leftDrawable = this.getContext().getResources().getDrawable(eyelashesIdLeft);
			rightDrawable = this.getContext().getResources().getDrawable(eyelashesIdRight);
		}
		drawEyeLashes(canvas, getLeftEye(facePoints), leftDrawable, true);
		drawEyeLashes(canvas, getRightEye(facePoints), rightDrawable, false);

		if (hair != null) {
			hair.draw(canvas, false, 255);
		}
		
		// The bars blank everything above and below the face image; with no face yet there are
		// none.
		if (face != null) {
			canvas.drawRect(0, 0, getWidth(), (int) face.getMinY(), blackPaint);
			canvas.drawRect(0, (int) face.getMaxY(), getWidth(), getHeight(), blackPaint);
		}
	}
	
	/**
	 * Hands painting to the overridden draw above.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode()) {
			return;
		}
		draw(canvas);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// MultiTouchController drives the callbacks below: it picks the object, reads its
		// position, then pushes new positions while the touch moves.
		return multiTouchController.onTouchEvent(event);
	}

	@Override
	public Img getDraggableObjectAtPoint(PointInfo aTouchPoint) {
		// Any mode other than hair or blush returns null, so the touch moves nothing.
		Img layer = null;
		if (mode == MODE_HAIR) {
			layer = hair;
		} else if (mode == MODE_BLUSH) {
			layer = blush;
		}
		return layer;
	}

	@Override
	public void selectObject(Img aObject, PointInfo aTouchPoint) {
		currTouchPoint.set(aTouchPoint);
		if (aObject != null) {
			if (mode == MODE_HAIR) {
				hair = aObject;
			} else if (mode == MODE_BLUSH) {
				blush = aObject;
			}
		}

		invalidate();
	}

	@Override
	public void getPositionAndScale(Img img,
			PositionAndScale objPosAndScaleOut) {
		// Reports the center, a uniform scale equal to the mean of scaleX and scaleY, per-axis
		// scales and the angle. The flags come from mUIMode.
		objPosAndScaleOut.set((float) img.getCenterX(),
				(float) img.getCenterY(), (mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0,
				(float) ((img.getScaleX() + img.getScaleY()) / 2.0),
				(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0,
				(float) img.getScaleX(), (float) img.getScaleY(),
				(mUIMode & UI_MODE_ROTATE) != 0, (float) img.getAngle());
	}

	@Override
	public boolean setPositionAndScale(Img img,
			PositionAndScale newImgPosAndScale, PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);
		Log.d("AAA", 
				" scaleX = " + newImgPosAndScale.getScale() + 
				" scaleY = " + newImgPosAndScale.getScale() + 
				" posX = " + newImgPosAndScale.getXOff() + 
				" posY = " + newImgPosAndScale.getYOff());
		// Img.setPos returns true in every case, so each move redraws.
		boolean ok = img.setPos(newImgPosAndScale);

		if (ok) {
			invalidate();
		}
		return ok;
	}

	/**
	 * Per-pixel distance data from HsvFilter.getDistData, sized height x width of the last lip
	 * crop.
	 */
	private int[][] distData = null;

	public boolean isEnableChangeLips() {
		return enableChangeLips;
	}

	public void setEnableChangeLips(boolean enableChangeLips) {
		this.enableChangeLips = enableChangeLips;
		invalidate();
	}

	/**
	 * Layout is {centerX, centerY, scaleX, scaleY, angle}; without hair it returns the identity
	 * {0,0,1,1,0}. setHairPosition reads the same five entries.
	 */
	public float[] getHairPosition() {
		if (hair != null) {
			return new float[] { (float) hair.centerX, (float) hair.centerY,
					(float) hair.scaleX, (float) hair.scaleY, (float) hair.angle };
		}
		return new float[] { 0, 0, 1, 1, 0 };
	}

	public void setHairPosition(float[] pos) {
		if (hair != null) {
			hair.setPos(pos[0], pos[1], pos[2], pos[3], pos[4]);
			invalidate();
		}
	}

	public float[] getFacePosition() {
		if (face != null) {
			return new float[] { (float) face.centerX, (float) face.centerY,
					(float) face.scaleX, (float) face.scaleY, (float) face.angle };
		}
		return new float[] { 0, 0, 1, 1, 0 };
	}

	public void setFacePosition(float[] pos) {
		if (face != null) {
			face.setPos(pos[0], pos[1], pos[2], pos[3], pos[4]);
			invalidate();
		}
	}

	public float[] getBlushPosition() {
		if (blush != null) {
			return new float[] { (float) blush.centerX, (float) blush.centerY,
					(float) blush.scaleX, (float) blush.scaleY, (float) blush.angle };
		}
		return new float[] { 0, 0, 1, 1, 0 };
	}

	public void setBlushPosition(float[] pos) {
		if (blush != null) {
			blush.setPos(pos[0], pos[1], pos[2], pos[3], pos[4]);
			invalidate();
		}
	}

	public float[] getEffectPosition() {
		if (effect != null) {
			return new float[] { (float) effect.centerX, (float) effect.centerY,
					(float) effect.scaleX, (float) effect.scaleY, (float) effect.angle };
		}
		return new float[] { 0, 0, 1, 1, 0 };
	}

	public void setEffectPosition(float[] pos) {
		if (effect != null) {
			effect.setPos(pos[0], pos[1], pos[2], pos[3], pos[4]);
			invalidate();
		}
	}

	/**
	 * A bitmap layer with a center, per-axis scale and rotation in radians. setPos derives the
	 * screen box minX..maxY from these. srcWidth and srcHeight record the file's size so
	 * getRealScaleX/Y can map source-pixel landmarks to the screen.
	 */
	public class Img {
		/**
		 * Ratio k/kY set by load with bounds; drawMultiply stretches its vertical edges by it.
		 */
		double ks = 1.0;

		private double minX;
		private double maxX;
		private double minY;
		private double maxY;
		private double centerX;
		private double centerY;
		private double scaleX;
		private double scaleY;
		private double angle;

		/**
		 * Copies of the last setPos arguments.
		 */
		public double savedCenterX = 0;
		public double savedCenterY = 0;
		public double savedScaleX = 0;
		public double savedScaleY = 0;
		public double savedAngle = 0;

		private Drawable drawable;
		private int width, height;
		private int displayWidth, displayHeight;
		private Bitmap bmpDrawable;
		double srcWidth;
		double srcHeight;

		private Context context;

		public Img(Context context) {
			this.context = context;
		}
		
		/**
		 * Replaces only the bitmap and the source size. width, height and the box stay the same,
		 * so a different-size image is drawn into the previous box.
		 */
		public void changeImage(String fileName, int alpha) {
	        BitmapFactory.Options dimensions = new BitmapFactory.Options();
	        dimensions.inJustDecodeBounds = true;
	        dimensions.inPreferredConfig = Bitmap.Config.ARGB_8888;
	        BitmapFactory.decodeFile(fileName, dimensions);
	        srcHeight = dimensions.outHeight;
	        srcWidth = dimensions.outWidth;

	        BitmapFactory.Options bfo = new BitmapFactory.Options();

	        bmpDrawable = BitmapFactory.decodeFile(fileName, bfo);
	        
			drawable = new BitmapDrawable(bmpDrawable);
			drawable.setAlpha(alpha);

		}

		/**
		 * A bounds-only decode records the file size, then the full decode is rotated if asked.
		 * Without refPosition the image is fitted inside the display and centered. Example:
		 * display 1080x1920 and image 2000x3000 give k = min(0.54, 0.64) = 0.54, center (540,960),
		 * and a returned Point of 1080x1620. With refPosition the layer is placed from faceBounds
		 * and the mask bounds.
		 */
		public Point load(String fileName, int alpha, double[] refPosition,
				int displayWidth, int displayHeight, Point oldScale, boolean isHair,
				int rotate) {
					this.displayWidth = displayWidth;
					this.displayHeight = displayHeight;
					
			        BitmapFactory.Options dimensions = new BitmapFactory.Options();
			        dimensions.inJustDecodeBounds = true;
			        dimensions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			        BitmapFactory.decodeFile(fileName, dimensions);
			        srcHeight = dimensions.outHeight;
			        srcWidth = dimensions.outWidth;
	

			        BitmapFactory.Options bfo = new BitmapFactory.Options();
	
					Bitmap b = BitmapFactory.decodeFile(fileName, bfo);
					Bitmap bb = (rotate == 0)?b:Utils.rotateBitmap(b, rotate);
					// A quarter turn swaps the source's sides, as it swaps the bitmap's.
					if (rotate == 90 || rotate == 270) {
						srcWidth = dimensions.outHeight;
						srcHeight = dimensions.outWidth;
					}
	
					drawable = new BitmapDrawable(bb);
					drawable.setAlpha(alpha);
	
					width = drawable.getIntrinsicWidth();
					height = drawable.getIntrinsicHeight();
	
					double k = 1.0;
					double kY = 1.0;
					if (refPosition == null) {
						k = Math.min((float) (this.displayWidth / (width * 1.0)),
								(float) (this.displayHeight / (height * 1.0)));
						double nx = (float) (this.displayWidth * 0.5);
						double ny = (float) (this.displayHeight * 0.5);
	
						Log.d("FaceInHole", "sc = " + k);
						this.setPos(nx, ny, k, k, 0);
						kY = k;
					} else {
						RectF sb = new RectF(
								(float) (faceBounds.left * face.getRealScaleX()),
								(float) (faceBounds.top * face.getRealScaleY())
								, (float) (faceBounds.right * face.getRealScaleX()
								)
								, (float) (faceBounds.bottom * face.getRealScaleY()
								));
						// rb and the mask values come from hairBounds for hair and from
						// blushBounds for blush, so the layer's own bounds must be non-null
						// whenever load runs with a non-null refPosition. The fields face and
						// faceBounds are read here too, so addFace must come first.
						RectF maskBounds = isHair ? hairBounds : blushBounds;
						RectF rb = new RectF(maskBounds.left / 800.0f, maskBounds.top / 800.0f, maskBounds.right / 800.0f,
								maskBounds.bottom / 800.0f);
	
						// Layer box inside the face box sb, with the mask bounds over 800 used as
						// fractions of sb.
						double minX = sb.left + rb.left * sb.width();
						double minY = sb.top + rb.top * sb.height();
	
						double maxX = sb.left + rb.right * sb.width();
						double maxY = sb.top + rb.bottom * sb.height();
	
						maskDX = faceBounds.left - maskBounds.left * maskSX;
						maskDY = faceBounds.top - maskBounds.top * maskSY;
						
						// Example: faceBounds width 400 and mask width 200 give maskSX 2; with
						// face scaleX 0.5 the layer scale k is 1. setPos receives k for both axes,
						// and kY only enters ks and the returned Point.
						maskSX = faceBounds.width() / maskBounds.width();
						maskSY = faceBounds.height() / maskBounds.height();
						
						float ssx = maskSX;
						float ssy = maskSY;
						
						// Horizontal centering uses this view's width, as the face's own offset
						// br_dx does.
						double nx = (float)((maxX + minX) / 2.0) + (float)(
								(float) FaceView.this.getWidth() - (float) ((face.width * face
										.getScaleX())))
								/ 2.0f;
						// Vertical placement adds the face's top edge on screen.
						double ny = (float)((maxY + minY) / 2.0) + face.minY;
	
						k = maskSX * face.getScaleX();
						kY = maskSY * face.getScaleY();
						
						ks = k / kY;
						this.setPos(nx, ny, k, k, 0);
					}
	
					return new Point((int)(k * width), (int)(kY * height));
				}

		/**
		 * Recycles the bitmap unless already recycled and drops the drawable; a second call
		 * returns at the null check.
		 */
		public void unload() {
			if (drawable == null) {
				return;
			}
			BitmapDrawable dd = (BitmapDrawable) drawable;

			if (dd != null) {
				Bitmap b = dd.getBitmap();
				if (b != null) {
					if (!b.isRecycled()) {
						b.recycle();
					}
					b = null;
				}
			}
			drawable = null;
		}

		/**
		 * In anisotropic mode each axis takes its own scale; otherwise both take the single
		 * getScale value.
		 */
		public boolean setPos(PositionAndScale newImgPosAndScale) {
			return setPos(newImgPosAndScale.getXOff(), newImgPosAndScale.getYOff(),
					((mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0) ? newImgPosAndScale
							.getScaleX() : newImgPosAndScale.getScale(),
					((mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0) ? newImgPosAndScale
							.getScaleY() : newImgPosAndScale.getScale(),
					newImgPosAndScale.getAngle());
		}

		/**
		 * width/2 is integer division: width 301 and scale 2 give a half-width of 300. The box is
		 * the center plus or minus the half sizes, unrotated.
		 */
		private boolean setPos(double aCenterX, double aCenterY,
				double aScaleX, double aScaleY, double aAngle) {

			this.savedCenterX = aCenterX;
			this.savedCenterY = aCenterY;
			this.savedScaleX = aScaleX;
			this.savedScaleY = aScaleY;
			this.savedAngle = aAngle;
			Log.d("AAA", "setPos = " + aCenterX + ":" + aCenterY + ":" + aScaleX + ":" + aScaleY + ":" + aAngle);

			double w2 = (width / 2) * aScaleX;
			double h2 = (height / 2) * aScaleY;
			centerX = aCenterX;
			centerY = aCenterY;
			scaleX = aScaleX;
			scaleY = aScaleY;
			angle = aAngle;
			minX = centerX - w2;
			maxX = centerX + w2;
			minY = centerY - h2;
			maxY = centerY + h2;

			return true;
		}

		/**
		 * Tests the unrotated box only.
		 */
		public boolean containsPoint(float x, float y) {
			return ((x >= this.minX) && (x <= this.maxX)
					&& (y >= this.minY) && (y <= this.maxY));
		}

		
		/**
		 * Draws this layer's bitmap with OVERLAY and the brightness filter into its box, with y
		 * edges multiplied by ks and rotated about the center. After restore it draws b's bitmap
		 * with MULTIPLY into sr, unrotated.
		 */
		public void drawMultiply(Canvas canvas, Drawable b, Rect sr) {
			canvas.save();
			double centerX = (minX + maxX) / 2.0;
			double centerY = (minY + maxY) / 2.0;
			drawable.setBounds((int) (minX), (int) (minY), (int) (maxX),
					(int) (maxY));
			canvas.translate((float) centerX, (float) centerY);
			canvas.rotate((float) (angle * 180.0 / Math.PI));
			canvas.translate((float) -centerX, (float) -centerY);

			Paint paint1 = new Paint();
			Paint paint2 = new Paint();
			
			Bitmap bb = ((BitmapDrawable)drawable).getBitmap();

			paint1.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
			ColorMatrix brightnessMatrixTmp = new ColorMatrix();
			brightnessMatrixTmp.setScale(brightness, brightness, brightness, 1.0f);
			paint1.setColorFilter(new ColorMatrixColorFilter(brightnessMatrixTmp));
						
			
			canvas.drawBitmap(bb, null,
					new Rect((int)(minX ), (int) ((minY) * (ks)),
							(int) (maxX),
							(int) ((maxY) * (ks))), paint1);

			
			canvas.restore();

			bb = ((BitmapDrawable)b).getBitmap();

			paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
			canvas.drawBitmap(bb, null,
					sr, paint2);
		}


		/**
		 * Sets the drawable to the box, applies the optional brightness filter and the alpha, and
		 * rotates about the box center. The angle is converted from radians: π/2 becomes 90
		 * degrees. A filter set with bri true stays on the drawable for later calls.
		 */
		public void draw(Canvas canvas, boolean bri, int alpha) {
			if (drawable == null) {
				return;
			}
			canvas.save();

			double centerX = (minX + maxX) / 2.0;
			double centerY = (minY + maxY) / 2.0;

			drawable.setBounds((int) (minX), (int) (minY), (int) (maxX),
					(int) (maxY));

			if (bri) {
				ColorMatrix brightnessMatrixTmp = new ColorMatrix();
				brightnessMatrixTmp.setScale(brightness, brightness, brightness,
						1.0f);
				drawable.setColorFilter(
						new ColorMatrixColorFilter(brightnessMatrixTmp)
						);
			}
			drawable.setAlpha(alpha);
			canvas.translate((float) centerX, (float) centerY);
			canvas.rotate((float) (angle * 180.0 / Math.PI));
			canvas.translate((float) -centerX, (float) -centerY);

			drawable.draw(canvas);

			canvas.restore();
		}
		
		 /**
		  * Same hue rotation as the view's adjustHue, applied to the given matrix.
		  */
		 public void adjustHue(ColorMatrix cm, float value) {
			value = cleanValue(value, 180f) / 180f * (float)Math.PI;
			if (value == 0) {
				return;
			}

			float cosVal = (float)Math.cos(value);
			float sinVal = (float)Math.sin(value);
			float lumR = 0.213f;
			float lumG = 0.715f;
			float lumB = 0.072f;
			float[] mat = new float[] {
				lumR + cosVal * (1 - lumR) + sinVal * (-lumR), lumG + cosVal * (-lumG) + sinVal * (-lumG), lumB + cosVal * (-lumB) + sinVal * (1 - lumB), 0, 0,
				lumR + cosVal * (-lumR) + sinVal * (0.143f), lumG + cosVal * (1 - lumG) + sinVal * (0.14f), lumB + cosVal * (-lumB) + sinVal * (-0.283f), 0, 0,
				lumR + cosVal * (-lumR) + sinVal * (-(1 - lumR)), lumG + cosVal * (-lumG) + sinVal * (lumG), lumB + cosVal * (1 - lumB) + sinVal * (lumB), 0, 0,
				0, 0, 0, 1, 0,
				0, 0, 0, 0, 1
			};
			cm.postConcat(new ColorMatrix(mat));
		 }

		private float cleanValue(float p_val, float p_limit) {
			return Math.min(p_limit, Math.max(-p_limit, p_val));
		}

		public Drawable getDrawable() {
			return drawable;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}

		public double getScaledWidth() {
			return width * scaleX;
		}

		public double getScaledHeight() {
			return height * scaleY;
		}

		public double getCenterX() {
			return centerX;
		}

		public double getCenterY() {
			return centerY;
		}

		public double getScaleX() {
			return scaleX;
		}
		
		public double getKS() {
			return ks;
		}

		public double getScaleY() {
			return scaleY;
		}
		
		public double getRealScaleX() {
			Log.d("FaceInHole", 
					"srcWidth = " + srcWidth  + " width = " + width + "srcWidth / width = " + (srcWidth / width));
			// Equals scaleX * width / srcWidth. It converts source-file pixel coordinates to
			// screen units, e.g. srcWidth 4000, width 2000, scaleX 0.5 gives 0.25. For a load
			// turned by a quarter, srcWidth is the file's height, as the rotated bitmap's width is.
			return scaleX / (srcWidth / width);
		}

		/**
		 * Vertical counterpart of getRealScaleX: scaleY * height / srcHeight.
		 */
		public double getRealScaleY() {
			Log.d("FaceInHole", 
					"srcHeight = " + srcHeight  + " height = " + height + " srcHeight / height = " + (srcHeight / height));
			return scaleY / (srcHeight / height);
		}

		public double getSrcWidth() {
			return srcWidth;
		}

		public double getSrcHeight() {
			return srcHeight;
		}

		public double getAngle() {
			return angle;
		}

		public double getMinX() {
			return minX;
		}

		public double getMaxX() {
			return maxX;
		}

		public double getMinY() {
			return minY;
		}

		public double getMaxY() {
			return maxY;
		}

		public double getDisplayWidth() {
			return displayWidth;
		}

		public double getDisplayHeight() {
			return displayHeight;
		}
	}

	/**
	 * Gate for drawLips; setEnableChangeLips turns it on and clear() turns it off.
	 */
	private boolean enableChangeLips = false;
}
