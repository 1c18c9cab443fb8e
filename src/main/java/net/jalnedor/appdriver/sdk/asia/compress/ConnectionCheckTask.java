/*
 * Runs the layout's server reachability check on an AsyncTask worker thread, so the network call
 * never blocks the UI thread, and returns the result to the task's callbacks.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.asia.AppDriverPromotionLayout;

public final class ConnectionCheckTask extends AsyncTask<Void, Void, Boolean> {
	private AppDriverPromotionLayout layout;

	public ConnectionCheckTask(AppDriverPromotionLayout layout) {
		this.layout = layout;
	}

	protected final Boolean doInBackground(Void... params) {
		return AppDriverPromotionLayout.isServerReachable(layout);
	}
}
