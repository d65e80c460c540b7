package com.zentenia.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

	/**
	 * Maps an EXIF orientation tag to a clockwise rotation in degrees. Flipped and unknown
	 * orientations give 0.
	 */
	public static int exifToDegrees(int exifOrientation) {
		switch (exifOrientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			return 90;
		case ExifInterface.ORIENTATION_ROTATE_180:
			return 180;
		case ExifInterface.ORIENTATION_ROTATE_270:
			return 270;
		default:
			return 0;
		}
	}

	/**
	 * Decodes the file subsampled by the smallest power of two that makes it fit inside maxW by
	 * maxH (both must be positive). Returns null when the file can't be decoded.
	 */
	public static Bitmap getThumbnailFromPath(String path, int maxW, int maxH) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// Rounds up, as some decoders do, so the result never exceeds the limits.
		int sample = 1;
		while ((options.outWidth + sample - 1) / sample > maxW
				|| (options.outHeight + sample - 1) / sample > maxH) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Returns b itself when degrees is 0 or b is null, otherwise a copy rotated clockwise by
	 * degrees.
	 */
	public static Bitmap rotateBitmap(Bitmap b, int degrees) {
		if (degrees == 0 || b == null) {
			return b;
		}
		Matrix m = new Matrix();
		m.postRotate(degrees);
		return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
	}

	/** The app's pictures subfolder, created if missing. */
	public static String getFolderPath(Context context, String folder) {
		File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), folder);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	/** folder path + "/" + dated name + "." + ext */
	public static String getFullFileName(Context context, String folder, String ext) {
		return getFolderPath(context, folder) + "/" + getDateFileName() + "." + ext;
	}

	/** folder path + "/" + prefix + dated name + "." + ext */
	public static String getFullFileName(Context context, String folder, String prefix, String ext) {
		return getFolderPath(context, folder) + "/" + prefix + getDateFileName() + "." + ext;
	}

	/** A name from the current time down to the millisecond, e.g. 20240131_235959_123. */
	public static String getDateFileName() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
	}

	/** Copies the bytes of src into out. out is left open. */
	public static void copy(File src, OutputStream out) throws IOException {
		try (InputStream in = new FileInputStream(src)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		}
	}
}
