package com.zentenia.core;

import android.graphics.Bitmap;

/** An image as plain row-major ARGB ints, for per-pixel work outside of Bitmap. */
public class Image2 {
	public int width;
	public int height;
	public int[] pixels;

	private Image2(int width, int height) {
		this.width = width;
		this.height = height;
		this.pixels = new int[width * height];
	}

	public static Image2 fromBitmap(Bitmap bitmap) {
		Image2 img = new Image2(bitmap.getWidth(), bitmap.getHeight());
		bitmap.getPixels(img.pixels, 0, img.width, 0, 0, img.width, img.height);
		return img;
	}

	/** A new mutable ARGB_8888 bitmap holding these pixels. */
	public Bitmap toBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
