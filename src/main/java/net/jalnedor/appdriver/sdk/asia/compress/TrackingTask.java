/*
 * Runs PromotionWebClient.isUrlReachable on a background thread for the first URL passed to
 * execute, and returns its result.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.os.AsyncTask;

final class TrackingTask extends AsyncTask<StringBuilder, Void, Boolean> {
	private PromotionWebClient client;

	TrackingTask(PromotionWebClient client) {
		this.client = client;
	}

	protected final Boolean doInBackground(StringBuilder... params) {
		StringBuilder url = new StringBuilder();
		if(params != null){
			url = params[0];
		}
		return PromotionWebClient.isUrlReachable(url.toString());
	}
}
