package com.smsbackupandroid.lib;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Counts how often the promo has come up, in the app's default SharedPreferences.
 */
public class MarketingHelper {

	private static final String PROMO_DISPLAYS = "promo_displays_number";

	/**
	 * Returns the stored count, first adding one and storing it when count is true.
	 */
	public static int getPromoDisplaysNumber(Context context, boolean count) {
		int number = PreferenceManager.getDefaultSharedPreferences(context).getInt(PROMO_DISPLAYS, 0);
		if (count) {
			number++;
			setPromoDisplaysNumber(context, number);
		}
		return number;
	}

	public static void setPromoDisplaysNumber(Context context, int number) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(PROMO_DISPLAYS, number).commit();
	}
}
