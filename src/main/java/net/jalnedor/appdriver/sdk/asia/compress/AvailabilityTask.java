package net.jalnedor.appdriver.sdk.asia.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.asia.AppDriverPromotionLayout;

public final class AvailabilityTask extends AsyncTask {
	private AppDriverPromotionLayout layout;

	public AvailabilityTask(AppDriverPromotionLayout layout, byte mode) {
		this.layout = layout;
	}

	protected final Object doInBackground(Object[] params) {
		Boolean available = PromotionWebClient.isUrlReachable(SdkUtils.getBaseUrl());
		if (available.booleanValue()) {
			SdkInfo.sdkAvailable = available;
		}
		return available;
	}
}
