/*
 * Starts an intent from the tracking thread's context as a Runnable, so it can be posted to a
 * Handler.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.content.Intent;

final class IntentLauncher implements Runnable {
	private TrackingThread thread;
	private Intent intent;

	IntentLauncher(TrackingThread thread, Intent intent) {
		this.thread = thread;
		this.intent = intent;
	}

	public final void run() {
		thread.context.startActivity(intent);
	}
}
