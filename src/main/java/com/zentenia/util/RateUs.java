package com.zentenia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import best.photo.apps.makeup.R;

/**
 * The exit question and the "do you like the app" question that leads to the store page.
 */
public class RateUs {

	private static final String STARTS = "rate_us_starts";
	private static final String RATED = "rate_us_rated";
	/** The question comes up on every third start until the user has rated. */
	private static final int STARTS_BETWEEN_ASKS = 3;

	public static void showExitDialog(Activity activity, final Runnable onExit) {
		new AlertDialog.Builder(activity)
				.setMessage(R.string.exit_question)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onExit.run();
					}
				})
				.setNegativeButton(R.string.no, null)
				.show();
	}

	/**
	 * Counts this start; on every third one, unless the user has rated, asks whether they like the
	 * app. Rating opens the store page of this package.
	 */
	public static void showLikeOurAppDialog(final Activity activity) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		if (prefs.getBoolean(RATED, false))
			return;
		int starts = prefs.getInt(STARTS, 0) + 1;
		prefs.edit().putInt(STARTS, starts).commit();
		if (starts % STARTS_BETWEEN_ASKS != 0)
			return;

		new AlertDialog.Builder(activity)
				.setMessage(R.string.like_question)
				.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putBoolean(RATED, true).commit();
						activity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=" + activity.getPackageName())));
					}
				})
				.setNegativeButton(R.string.not_now, null)
				.show();
	}
}
