/*
 * Opens the editor on a made face photo and checks the ad side: the placement flags written to
 * SettingsHelper, the messages logged under the UnityAds tag and the promo display count kept by
 * MarketingHelper. EditorTestBase clears the log before each test, so adsShown sees only what that
 * test's editor logged.
 */
package com.zentenia.appphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.smsbackupandroid.lib.MarketingHelper;
import com.zentenia.util.SettingsHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** The ads the editor loads and shows. */
public class AdsTest extends EditorTestBase {

	@Test
	public void startLoadsThePlacementsAndShowsTheVideo() throws Exception {
		openEditor(facePhoto());

		// Each flag is read with a default of false, so it passes only if the editor's start wrote
		// it true.
		for (String placement : new String[] { "back", "save", "share" }) {
			assertTrue(placement, SettingsHelper.getBoolean(app, placement, false));
		}
		// adsShown lists every UnityAds message in order, so this allows exactly one show and
		// nothing else.
		assertEquals(List.of("show video"), adsShown());
		assertEquals(1, MarketingHelper.getPromoDisplaysNumber(app, false));
	}

	@Test
	public void secondPromoShowsTheVideoThroughTheInterstitialAndCountsBack() throws Exception {
		// The count starts at 1 here and must read 1 again after this open.
		MarketingHelper.setPromoDisplaysNumber(app, 1);
		openEditor(facePhoto());

		assertEquals(List.of("show video"), adsShown());
		assertEquals(1, MarketingHelper.getPromoDisplaysNumber(app, false));
	}

	@Test
	public void hiddenAdsShowNothing() throws Exception {
		// With remove_ads set before the editor opens, no UnityAds message may be logged at all.
		SettingsHelper.setBoolean(app, "remove_ads", true);
		openEditor(facePhoto());

		assertEquals(List.of(), adsShown());
	}

	private static List<String> adsShown() {
		// Only the message text of each log line under the tag is compared.
		return ShadowLog.getLogsForTag("UnityAds").stream().map(l -> l.msg).collect(Collectors.toList());
	}
}
