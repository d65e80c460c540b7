package com.zentenia.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The static methods edit image files in place for FaceView. An instance applies a Presets JSON
 * (stickers) to a picture in the background for SaveService.
 */
public class ImageProcessing {
	private final String json;
	private final int w;
	private final int h;
	private final ProcessingCallback callback;

	/**
	 * json is a Presets.convertToJSON() document; w and h are the picture size the sticker
	 * positions and sizes are fractions of. The context is not needed by the processing itself.
	 */
	public ImageProcessing(Context context, String json, int w, int h, ProcessingCallback callback) {
		this.json = json;
		this.w = w;
		this.h = h;
		this.callback = callback;
	}

	/**
	 * Calls onStart, then on a background thread draws every sticker of every preset onto
	 * inputFiles.get(0) and writes outFile as JPEG. Ends with onSuccess(outFile) or
	 * onFail(throwable); all callbacks run on the main thread.
	 */
	public void processPictureAsync(final List<String> inputFiles, final String outFile) {
		final Handler main = new Handler(Looper.getMainLooper());
		if (Looper.myLooper() == Looper.getMainLooper()) {
			callback.onStart();
		} else {
			main.post(new Runnable() {
				@Override
				public void run() {
					callback.onStart();
				}
			});
		}
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					if (w <= 0 || h <= 0) {
						throw new IllegalArgumentException("Invalid picture size " + w + "x" + h);
					}
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					options.inMutable = true;
					Bitmap picture = BitmapFactory.decodeFile(inputFiles.get(0), options);
					if (picture == null) {
						throw new IOException("Cannot decode " + inputFiles.get(0));
					}
					Canvas canvas = new Canvas(picture);
					JSONArray presets = new JSONObject(json).getJSONArray("presets");
					for (int i = 0; i < presets.length(); i++) {
						JSONArray filters = presets.getJSONObject(i).getJSONArray("filters");
						for (int j = 0; j < filters.length(); j++) {
							drawSticker(canvas, filters.getJSONObject(j));
						}
					}
					save(picture, outFile, Bitmap.CompressFormat.JPEG, 95);
					Log.d("ImageProcessing", "saved " + outFile);
					main.post(new Runnable() {
						@Override
						public void run() {
							callback.onSuccess(outFile);
						}
					});
				} catch (final Throwable t) {
					Log.e("ImageProcessing", "processing failed", t);
					main.post(new Runnable() {
						@Override
						public void run() {
							callback.onFail(t);
						}
					});
				}
			}
		});
		executor.shutdown();
	}

	/**
	 * Draws one StickerFilter JSON object: centred at (x * w, y * h), scaleW * 800 * w by
	 * scaleH * 800 * h, rotated by angle radians about its centre, with RGB scaled by
	 * brightness / 50 and, unless color is 0, multiplied by color.
	 */
	private void drawSticker(Canvas canvas, JSONObject filter) throws JSONException, IOException {
		if (!"sticker".equals(filter.optString("type"))) {
			throw new JSONException("Unsupported filter " + filter);
		}
		String path = filter.getString("path");
		Bitmap sticker = BitmapFactory.decodeFile(path);
		if (sticker == null) {
			throw new IOException("Cannot decode sticker " + path);
		}
		float width = (float) (filter.getDouble("scaleW") * 800 * w);
		float height = (float) (filter.getDouble("scaleH") * 800 * h);
		Matrix matrix = new Matrix();
		matrix.setScale(width / sticker.getWidth(), height / sticker.getHeight());
		matrix.postTranslate(-width / 2, -height / 2);
		matrix.postRotate((float) Math.toDegrees(filter.getDouble("angle")));
		matrix.postTranslate((float) (filter.getDouble("x") * w), (float) (filter.getDouble("y") * h));

		float k = (float) filter.getDouble("brightness") / 50f;
		int color = filter.getInt("color");
		ColorMatrix cm = new ColorMatrix();
		if (color == 0) {
			cm.setScale(k, k, k, 1);
		} else {
			cm.setScale(k * Color.red(color) / 255f, k * Color.green(color) / 255f,
					k * Color.blue(color) / 255f, 1);
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint.setAlpha(filter.getInt("alpha"));
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		canvas.drawBitmap(sticker, matrix, paint);
	}

	/**
	 * Gaussian-blurs the PNG with an odd len x len kernel (no blur when len < 3; a sigma <= 0 is
	 * derived from len as OpenCV does), then sets every pixel's alpha to alpha (0..255), fading
	 * it linearly to 0 over feather pixels (at most half the smaller side) towards the edges.
	 * The PNG is rewritten in place.
	 */
	public static void blur(String pngPath, float sigmaX, float sigmaY, int feather, int len, int alpha) {
		Bitmap bitmap = BitmapFactory.decodeFile(pngPath);
		if (bitmap == null) {
			Log.e("ImageProcessing", "blur: cannot read " + pngPath);
			return;
		}
		Image2 img = Image2.fromBitmap(bitmap);
		int w = img.width;
		int h = img.height;
		if (len >= 3) {
			int[] tmp = new int[img.pixels.length];
			convolve(img.pixels, tmp, w, h, gaussianKernel(len, sigmaX), 1, 0);
			convolve(tmp, img.pixels, w, h, gaussianKernel(len, sigmaY), 0, 1);
		}
		int f = Math.min(feather, Math.min(w, h) / 2);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int d = Math.min(Math.min(x, w - 1 - x), Math.min(y, h - 1 - y));
				int a = (d < f) ? alpha * d / f : alpha;
				int i = y * w + x;
				img.pixels[i] = (a << 24) | (img.pixels[i] & 0xFFFFFF);
			}
		}
		try {
			save(img.toBitmap(), pngPath, Bitmap.CompressFormat.PNG, 100);
		} catch (IOException e) {
			Log.e("ImageProcessing", "blur: cannot write " + pngPath, e);
		}
	}

	/**
	 * Median-filters (per RGB channel) the box minX..maxX, minY..maxY of the image file, clamped
	 * to the image, and writes the file back in its format: 3x3, or 5x5 when the box's smaller
	 * side is at least 200 pixels. When the mask file can be read, it is scaled to the box and
	 * its alpha weights the smoothed pixel against the original; otherwise the whole box is
	 * smoothed.
	 */
	public static void medianBlurFace(String file, String mask, float minX, float minY, float maxX, float maxY) {
		Bitmap bitmap = BitmapFactory.decodeFile(file);
		if (bitmap == null) {
			Log.e("ImageProcessing", "medianBlurFace: cannot read " + file);
			return;
		}
		Image2 img = Image2.fromBitmap(bitmap);
		int x0 = Math.max(0, (int) Math.floor(minX));
		int y0 = Math.max(0, (int) Math.floor(minY));
		int x1 = Math.min(img.width, (int) Math.ceil(maxX));
		int y1 = Math.min(img.height, (int) Math.ceil(maxY));
		if (x1 <= x0 || y1 <= y0) {
			Log.w("ImageProcessing", "medianBlurFace: box outside the image");
			return;
		}
		int bw = x1 - x0;
		int bh = y1 - y0;
		Bitmap maskBitmap = BitmapFactory.decodeFile(mask);
		int[] weights = (maskBitmap == null) ? null
				: Image2.fromBitmap(Bitmap.createScaledBitmap(maskBitmap, bw, bh, true)).pixels;

		int r = (Math.min(bw, bh) >= 200) ? 2 : 1;
		int n = (2 * r + 1) * (2 * r + 1);
		int[] reds = new int[n];
		int[] greens = new int[n];
		int[] blues = new int[n];
		int[] src = img.pixels.clone();
		for (int y = y0; y < y1; y++) {
			for (int x = x0; x < x1; x++) {
				int count = 0;
				for (int dy = -r; dy <= r; dy++) {
					int sy = Math.min(img.height - 1, Math.max(0, y + dy));
					for (int dx = -r; dx <= r; dx++) {
						int sx = Math.min(img.width - 1, Math.max(0, x + dx));
						int p = src[sy * img.width + sx];
						reds[count] = (p >> 16) & 0xFF;
						greens[count] = (p >> 8) & 0xFF;
						blues[count] = p & 0xFF;
						count++;
					}
				}
				Arrays.sort(reds);
				Arrays.sort(greens);
				Arrays.sort(blues);
				int i = y * img.width + x;
				int median = (reds[n / 2] << 16) | (greens[n / 2] << 8) | blues[n / 2];
				float k = (weights == null) ? 1f : (weights[(y - y0) * bw + (x - x0)] >>> 24) / 255f;
				img.pixels[i] = blend(src[i], median, k);
			}
		}
		try {
			save(img.toBitmap(), file, formatOf(file), 100);
		} catch (IOException e) {
			Log.e("ImageProcessing", "medianBlurFace: cannot write " + file, e);
		}
	}

	/**
	 * Blends the eye image src (scaled to the size of the crop dst) into dst, weighted by src's
	 * alpha times a feather that is 0 at dst's border and 1 from 15% of its smaller side inwards,
	 * and writes the result to res (JPEG for .jpg/.jpeg, else PNG). minX..maxY is the crop's
	 * place in the photo, only logged. When src can't be read, dst is written unchanged.
	 */
	public static void seamlessClone(String src, String dst, String res, float minX, float minY, float maxX, float maxY) {
		Bitmap dstBitmap = BitmapFactory.decodeFile(dst);
		if (dstBitmap == null) {
			Log.e("ImageProcessing", "seamlessClone: cannot read " + dst);
			return;
		}
		Image2 out = Image2.fromBitmap(dstBitmap);
		Bitmap srcBitmap = BitmapFactory.decodeFile(src);
		if (srcBitmap == null) {
			Log.e("ImageProcessing", "seamlessClone: cannot read " + src + ", writing " + dst + " unchanged");
		} else {
			Log.d("ImageProcessing", "seamlessClone: box " + minX + "," + minY + " - " + maxX + "," + maxY);
			int[] eye = Image2.fromBitmap(Bitmap.createScaledBitmap(srcBitmap, out.width, out.height, true)).pixels;
			float ramp = Math.max(1f, 0.15f * Math.min(out.width, out.height));
			for (int y = 0; y < out.height; y++) {
				for (int x = 0; x < out.width; x++) {
					int i = y * out.width + x;
					int d = Math.min(Math.min(x, out.width - 1 - x), Math.min(y, out.height - 1 - y));
					float k = (eye[i] >>> 24) / 255f * Math.min(1f, d / ramp);
					out.pixels[i] = blend(out.pixels[i], eye[i], k);
				}
			}
		}
		try {
			save(out.toBitmap(), res, formatOf(res), 100);
		} catch (IOException e) {
			Log.e("ImageProcessing", "seamlessClone: cannot write " + res, e);
		}
	}

	/** Normalised 1D Gaussian of size len; sigma <= 0 is derived from len as in OpenCV. */
	private static float[] gaussianKernel(int len, float sigma) {
		if (sigma <= 0) {
			sigma = 0.3f * ((len - 1) * 0.5f - 1) + 0.8f;
		}
		float[] kernel = new float[len];
		float sum = 0;
		for (int i = 0; i < len; i++) {
			float d = i - (len - 1) / 2f;
			kernel[i] = (float) Math.exp(-d * d / (2 * sigma * sigma));
			sum += kernel[i];
		}
		for (int i = 0; i < len; i++) {
			kernel[i] /= sum;
		}
		return kernel;
	}

	/**
	 * One pass of a separable convolution of the RGB channels along (dx, dy), repeating the edge
	 * pixels outside the image. Alpha is copied.
	 */
	private static void convolve(int[] src, int[] dst, int w, int h, float[] kernel, int dx, int dy) {
		int r = kernel.length / 2;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				float red = 0, green = 0, blue = 0;
				for (int k = -r; k <= r; k++) {
					int sx = Math.min(w - 1, Math.max(0, x + k * dx));
					int sy = Math.min(h - 1, Math.max(0, y + k * dy));
					int p = src[sy * w + sx];
					float weight = kernel[k + r];
					red += weight * ((p >> 16) & 0xFF);
					green += weight * ((p >> 8) & 0xFF);
					blue += weight * (p & 0xFF);
				}
				dst[y * w + x] = (src[y * w + x] & 0xFF000000) | (Math.min(255, Math.round(red)) << 16)
						| (Math.min(255, Math.round(green)) << 8) | Math.min(255, Math.round(blue));
			}
		}
	}

	/** RGB of from moved towards to by k (0..1); from's alpha is kept. */
	private static int blend(int from, int to, float k) {
		int result = from & 0xFF000000;
		for (int shift = 0; shift < 24; shift += 8) {
			int a = (from >> shift) & 0xFF;
			int b = (to >> shift) & 0xFF;
			result |= Math.round(a + (b - a) * k) << shift;
		}
		return result;
	}

	/** JPEG for .jpg/.jpeg paths, PNG otherwise. */
	private static Bitmap.CompressFormat formatOf(String path) {
		String lower = path.toLowerCase(Locale.US);
		return (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) ? Bitmap.CompressFormat.JPEG
				: Bitmap.CompressFormat.PNG;
	}

	private static void save(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) throws IOException {
		try (OutputStream out = new FileOutputStream(path)) {
			if (!bitmap.compress(format, quality, out)) {
				throw new IOException("Cannot encode " + path);
			}
		}
	}
}
