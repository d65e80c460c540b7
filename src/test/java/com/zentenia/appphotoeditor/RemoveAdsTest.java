/*
 * Follows the remove-ads flag through the billing client's callbacks. Tapping the button starts a
 * billing flow that logs under "BillingClient" and reports USER_CANCELED, so nothing changes. Only
 * a purchase handed in through reportPurchasesUpdated sets the saved "remove_ads" setting, hides
 * the ads and the button. Checking purchases again on resume finds an empty list and undoes it.
 */
package com.zentenia.appphotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import best.photo.apps.makeup.MyApplication;
import best.photo.apps.makeup.R;

import com.android.billingclient.api.Purchase;
import com.zentenia.util.SettingsHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The remove-ads purchase. */
public class RemoveAdsTest extends EditorTestBase {

	@Test
	public void onlyAReportedPurchaseRemovesTheAdsUntilThePurchasesAreCheckedAgain() throws Exception {
		MyApplication application = (MyApplication) app;
		FacialFeatureActivity activity = openEditor(facePhoto()).get();
		View button = activity.findViewById(R.id.btnRemoveAds);
		assertFalse(activity.IsAdsHidden());

		// The flow answers USER_CANCELED, so the flag must stay false and the button visible.
		button.performClick();
		assertFalse(ShadowLog.getLogsForTag("BillingClient").isEmpty());
		assertFalse(SettingsHelper.getBoolean(app, "remove_ads", false));
		assertEquals(View.VISIBLE, button.getVisibility());

		// An OK result with a purchase of "remove_ads" whose purchaseState 1 is
		// PurchaseState.PURCHASED.
		application.billingClient.reportPurchasesUpdated(List.of(new Purchase(
				"{\"productIds\":[\"remove_ads\"],\"purchaseState\":1,\"purchaseToken\":\"t\"}", "s")));
		assertTrue(SettingsHelper.getBoolean(app, "remove_ads", false));
		assertTrue(activity.IsAdsHidden());
		assertEquals(View.GONE, button.getVisibility());

		// The purchase query answers with an empty list, so the recheck drops the flag the
		// purchase set.
		application.runOnResume();
		assertFalse(SettingsHelper.getBoolean(app, "remove_ads", false));
		assertEquals(View.VISIBLE, button.getVisibility());
	}
}
