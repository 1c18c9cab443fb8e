/*
 * Checks on a background thread whether the configured base URL answers, and records a success in
 * SdkInfo.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.os.AsyncTask;

public final class AvailabilityTask extends AsyncTask<Void, Void, Boolean> {
	protected final Boolean doInBackground(Void... params) {
		Boolean available = PromotionWebClient.isUrlReachable(SdkUtils.getBaseUrl());
		// Only true is stored, so a failed check leaves the earlier value unchanged.
		if (available) {
			SdkInfo.sdkAvailable = available;
		}
		return available;
	}
}
