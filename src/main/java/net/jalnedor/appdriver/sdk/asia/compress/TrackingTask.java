package net.jalnedor.appdriver.sdk.asia.compress;

import android.os.AsyncTask;

final class TrackingTask extends AsyncTask {
	private PromotionWebClient client;

	TrackingTask(PromotionWebClient client) {
		this.client = client;
	}

	protected final Object doInBackground(Object[] params) {
		StringBuilder[] str = (StringBuilder[]) params;
		StringBuilder url = new StringBuilder();
		if(str != null){
			url =str[0];
		}
		return PromotionWebClient.isUrlReachable(url.toString());
	}
}
