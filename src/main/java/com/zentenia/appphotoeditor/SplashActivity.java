package com.zentenia.appphotoeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.util.Log;

import com.zentenia.util.SettingsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts the bundled masks, blushes and eyes (assets under "sd/") where the editor reads them,
 * <external files>/assets/sd/, then opens the camera screen.
 */
public class SplashActivity extends Activity {

	private static final String TAG = "SplashActivity";

	/**
	 * The one stored unlock: the "remove_ads" purchase that MyApplication records.
	 */
	public static boolean getAppOfTheDayUnlocked(Context context) {
		return SettingsHelper.getBoolean(context, "remove_ads", false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			copyAssets(getAssets(), "sd", new File(getExternalFilesDir(null), "assets/sd"));
		} catch (IOException e) {
			Log.e(TAG, "Error on copying assets: " + e.toString());
		}

		startActivity(new Intent(this, CameraPreviewActivity.class));
		finish();
	}

	/**
	 * Copies the asset folder path into dir with the same sub-paths. An entry that lists no
	 * children is a file; a listed name may hold a sub-path, whose folders are made.
	 */
	private void copyAssets(AssetManager assets, String path, File dir) throws IOException {
		String[] names = assets.list(path);
		dir.mkdirs();
		for (String name : names) {
			String child = path + "/" + name;
			String[] children = assets.list(child);
			if (children != null && children.length > 0) {
				copyAssets(assets, child, new File(dir, name));
				continue;
			}
			File file = new File(dir, name);
			file.getParentFile().mkdirs();
			InputStream in = assets.open(child);
			OutputStream out = new FileOutputStream(file);
			byte[] data = new byte[4096];
			int read;
			while ((read = in.read(data)) != -1) {
				out.write(data, 0, read);
			}
			in.close();
			out.close();
		}
	}
}
