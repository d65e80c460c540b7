package com.zentenia.core;

import android.graphics.Bitmap;

/** Progress of an ImageProcessing run. All methods are called on the main thread. */
public interface ProcessingCallback {
	void onStart();

	void onCancelled();

	void onFail(Throwable throwable);

	/** filename is the written output file. */
	void onSuccess(String filename);

	void onBitmapCreated(Bitmap bitmap);

	void onBitmapCreated(Image2 img);

	void onBitmapCreatedOpenCV();
}
