/*
 * Shares one freshly named file of the photo folder with the camera app through a FileProvider
 * content URI with read and write grants. On success the editor gets the same file as a file URI,
 * and the returned Intent is never read.
 */
package com.zentenia.appphotoeditor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import best.photo.apps.makeup.R;

import com.zentenia.core.Utils;

import java.io.File;

/**
 * Asks the camera app for a photo into a new file of the photo folder and opens the editor on it.
 * A cancelled capture closes this screen.
 */
public class CameraPreviewActivity extends Activity {

	private static final int REQUEST_IMAGE_CAPTURE = 1;

	/**
	 * Set in onCreate and read again in onActivityResult: it is the only record of where the
	 * camera was asked to write.
	 */
	private File photoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		photoFile = new File(Utils.getFullFileName(this, getString(R.string.photoFolder), "jpg"));
		// The authority must equal a provider authority declared for this package, or
		// getUriForFile throws.
		Uri photoUri = FileProvider.getUriForFile(this,
				getApplicationContext().getPackageName() + ".genericfileprovider", photoFile);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
			Intent intent = new Intent(this, FacialFeatureActivity.class);
			intent.putExtra(FacialFeatureActivity.INTENT_PARAM_URIS, new Uri[] { Uri.fromFile(photoFile) });
			startActivity(intent);
		}
		finish();
	}
}
