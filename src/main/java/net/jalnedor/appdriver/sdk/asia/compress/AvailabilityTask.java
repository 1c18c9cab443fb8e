package net.jalnedor.appdriver.sdk.asia.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.asia.AppDriverPromotionLayout;

public final class AvailabilityTask extends AsyncTask<Void, Void, Boolean> {
	private AppDriverPromotionLayout layout;

	public AvailabilityTask(AppDriverPromotionLayout layout, byte mode) {
		this.layout = layout;
	}

	protected final Boolean doInBackground(Void... params) {
		Boolean available = PromotionWebClient.isUrlReachable(SdkUtils.getBaseUrl());
		if (available) {
			SdkInfo.sdkAvailable = available;
		}
		return available;
	}
}
